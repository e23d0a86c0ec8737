// Stand-in for androidx.startup's Initializer (served only as an AAR): the interface the app's initializers
// implement. Here app.hooks.ApplicationHooks runs them at start instead of androidx.startup's provider.
package androidx.startup;

import android.content.Context;

import java.util.List;

public interface Initializer<T> {
    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
