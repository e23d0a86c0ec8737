// Stand-in for React Native's SoLoader: loads native libraries through System.loadLibrary.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  /** Nothing to unpack here: libraries come from java.library.path. */
  public static void init(Context context, boolean nativeExopackage) {
  }

  public static boolean loadLibrary(String shortName) {
    System.loadLibrary(shortName);
    return true;
  }
}
