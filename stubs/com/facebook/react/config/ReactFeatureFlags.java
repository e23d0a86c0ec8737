// Stand-in for React Native's ReactFeatureFlags: switches of the React Native runtime.
package com.facebook.react.config;

public class ReactFeatureFlags {
  public static boolean useTurboModules = false;
}
