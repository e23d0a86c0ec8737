package com.facebook.react;

import app.sha1.Sha1Package;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's autolinked packages (React Native generates this class per app from its dependencies):
 * react-native-sha1's package only. The list is mutable, since MainApplication adds its own package.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new Sha1Package()
    ));
  }
}
