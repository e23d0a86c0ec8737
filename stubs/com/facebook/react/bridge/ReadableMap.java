// Stand-in for React Native's ReadableMap: a JavaScript object as the native side reads it.
package com.facebook.react.bridge;

public interface ReadableMap {
  String getString(String name);

  boolean getBoolean(String name);

  int getInt(String name);

  ReadableMap getMap(String name);

  ReadableArray getArray(String name);

  ReadableMapKeySetIterator keySetIterator();
}
