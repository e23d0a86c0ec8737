// Stand-in for React Native's ReactNativeHost: gathers the app's packages and keeps the instance manager.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract List<ReactPackage> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  public abstract boolean getUseDeveloperSupport();

  /** Made on the first request; the React context is made when the first ReactActivity is created. */
  public ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      // Unlike React Native, the manager here gets no developer-support flag or JS module name.
      reactInstanceManager = new ReactInstanceManager(application, this);
    }
    return reactInstanceManager;
  }
}
