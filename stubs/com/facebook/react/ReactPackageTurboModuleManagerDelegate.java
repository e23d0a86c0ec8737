// Stand-in for React Native's ReactPackageTurboModuleManagerDelegate (new architecture, off in this app):
// loads the native libraries and makes the C++ peer.
package com.facebook.react;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactPackageTurboModuleManagerDelegate {
  private final HybridData hybridData;

  /**
   * Both arguments are ignored here, whereas React Native's delegate gathers modules from the
   * packages.
   */
  protected ReactPackageTurboModuleManagerDelegate(
      ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
    maybeLoadOtherSoLibraries();
    hybridData = initHybrid();
  }

  protected abstract HybridData initHybrid();

  protected synchronized void maybeLoadOtherSoLibraries() {
  }

  public abstract static class Builder {
    protected abstract ReactPackageTurboModuleManagerDelegate build(
        ReactApplicationContext context, List<ReactPackage> packages);
  }
}
