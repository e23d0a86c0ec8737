/*
 * Supplies React Native's package-based TurboModule manager with this app's native module library;
 * the hybrid object and the per-module check are implemented in native code. DelegateFactory is
 * the builder that creates this delegate from the application context and the package list.
 */
package br.com.zendenex.autoatendimento.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

/**
 * Class responsible to load the TurboModules. This class has native methods and needs a
 * corresponding C++ implementation to work correctly.
 */
public class MainApplicationTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {
  private static volatile boolean sIsSoLibraryLoaded;

  protected MainApplicationTurboModuleManagerDelegate(
      ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
    super(reactApplicationContext, packages);
  }

  @Override
  protected native HybridData initHybrid();

  native boolean canCreateTurboModule(String moduleName);

  @Override
  protected synchronized void maybeLoadOtherSoLibraries() {
    // The static flag is set only after loadLibrary returns. A load that throws leaves the flag
    // false, so the next call tries again.
    if (!sIsSoLibraryLoaded) {
      SoLoader.loadLibrary("mobile_zendenex_autoatendimento_appmodules");
      sIsSoLibraryLoaded = true;
    }
  }

  public static class DelegateFactory extends ReactPackageTurboModuleManagerDelegate.Builder {
    @Override
    protected MainApplicationTurboModuleManagerDelegate build(
        ReactApplicationContext reactApplicationContext, List<ReactPackage> list) {
      return new MainApplicationTurboModuleManagerDelegate(reactApplicationContext, list);
    }
  }
}
