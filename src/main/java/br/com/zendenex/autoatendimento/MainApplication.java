/*
 * Starts the app process: it creates the React Native host, loads native libraries and keeps a
 * process-wide context. The host serves the JS bundle named index with developer support off,
 * using the autolinked packages plus the project's own module package. onCreate stores the
 * application context, turns TurboModules off and initializes SoLoader before asking the host for
 * its instance manager.
 */
package br.com.zendenex.autoatendimento;

import android.app.Application;
import android.content.Context;

import app.hooks.ApplicationHooks;

import br.com.zendenex.autoatendimento.reactnative.ModulesPackage;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  private static Context appContext;
  private final ReactNativeHost reactNativeHost =
      new ReactNativeHost(this) {

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();

          // Appended after the autolinked list, so the project's Modules are registered alongside
          // the third-party packages.
          packages.add(new ModulesPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }
      };

  public MainApplication() {
    new ApplicationHooks(this);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Until this assignment runs, getAppContext returns null.
    appContext = this;

    // Set before the instance manager is requested on the next lines, so the host is created with
    // TurboModules disabled.
    ReactFeatureFlags.useTurboModules = false;
    SoLoader.init(this, false);
    initFlipper(this, getReactNativeHost().getReactInstanceManager());

  }

  // Intentionally empty.
  private static void initFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }

  public static Context getAppContext() {
    return MainApplication.appContext;
  }
}
