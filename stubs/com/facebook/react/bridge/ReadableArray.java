// Stand-in for React Native's ReadableArray: a JavaScript array as the native side reads it.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  ReadableMap getMap(int index);
}
