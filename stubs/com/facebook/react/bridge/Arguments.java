// Stand-in for React Native's Arguments: makes maps to send to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    // Gives a JavaOnlyMap here; React Native's gives a WritableNativeMap.
    return new JavaOnlyMap();
  }
}
