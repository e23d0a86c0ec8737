/*
 * The constructor only subscribes to the application's activity callbacks. The first
 * onActivityPreCreated removes the subscription and then runs both initializers with the stored
 * application, so each runs once per subscription. Every other callback is empty and is present
 * only because the interface declares it.
 */
package app.hooks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.altania.e1.Comunicacao.ConUSB;
import com.altania.e1.Pagamento.Brigde.ConfigFileInitializer;

/**
 * Runs the app's startup initializers (ConfigFileInitializer, then ConUSB) with the application,
 * once, when the first activity is about to be created: before any bridge or USB use. The
 * constructor only registers, since the application has no base context yet.
 */
public class ApplicationHooks implements Application.ActivityLifecycleCallbacks {
    private final Application application;

    public ApplicationHooks(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The platform delivers onActivityPreCreated only from API level 29, before the activity's own
     * onCreate, so the initializers are done by the time that activity starts.
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        // Unregistered first, so the initializers run for the first activity only.
        application.unregisterActivityLifecycleCallbacks(this);
        new ConfigFileInitializer().create(application);
        new ConUSB().create(application);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
