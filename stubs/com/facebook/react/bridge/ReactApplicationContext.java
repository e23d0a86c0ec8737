// Stand-in for React Native's ReactApplicationContext: the context of the native modules; keeps the current
// activity and the activity event listeners, and gives the JavaScript modules (the device event emitter).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactApplicationContext extends ContextWrapper {
  private final Set<ActivityEventListener> activityEventListeners = new CopyOnWriteArraySet<>();
  private RCTDeviceEventEmitter deviceEventEmitter;
  private Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context);
  }

  /** Called by the instance manager with the emitter that reaches the JavaScript side. */
  public void initializeWithInstance(RCTDeviceEventEmitter deviceEventEmitter) {
    this.deviceEventEmitter = deviceEventEmitter;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    // Any interface gets the one stored emitter: Class.cast throws for an interface it lacks and
    // gives null before initializeWithInstance, while React Native looks each module up by its
    // interface.
    return jsInterface.cast(deviceEventEmitter);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Intent intent) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onNewIntent(intent);
    }
  }
}
