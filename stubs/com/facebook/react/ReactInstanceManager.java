// Stand-in for React Native's ReactInstanceManager: makes the React context and the native modules, passes
// activity events to the context, and hands emitted events to the JavaScript side (here a run or a test).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReactInstanceManager {
  private final Application application;
  private final ReactNativeHost host;
  private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private ReactApplicationContext currentReactContext;
  private RCTDeviceEventEmitter javaScript;

  ReactInstanceManager(Application application, ReactNativeHost host) {
    this.application = application;
    this.host = host;
  }

  /** Makes the context and the modules of every package of the host, once. */
  void createReactContext() {
    if (currentReactContext != null) {
      return;
    }
    // Built at once on the calling thread, with a later module replacing an earlier one of the
    // same name; React Native builds it in the background and refuses such duplicates unless
    // overriding is allowed.
    ReactApplicationContext context = new ReactApplicationContext(application);
    context.initializeWithInstance((eventName, data) -> {
      if (javaScript != null) {
        javaScript.emit(eventName, data);
      }
    });
    currentReactContext = context;
    for (ReactPackage reactPackage : host.getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        nativeModules.put(module.getName(), module);
      }
    }
  }

  public NativeModule getNativeModule(String name) {
    return nativeModules.get(name);
  }

  /** Receives every event the native side emits (events emitted with no JavaScript side are dropped). */
  public void setJavaScriptSide(RCTDeviceEventEmitter javaScript) {
    this.javaScript = javaScript;
  }

  void onHostResume(Activity activity) {
    currentReactContext.onHostResume(activity);
  }

  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
  }

  void onNewIntent(Intent intent) {
    currentReactContext.onNewIntent(intent);
  }
}
