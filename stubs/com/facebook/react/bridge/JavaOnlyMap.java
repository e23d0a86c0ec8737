// Stand-in for React Native's JavaOnlyMap: a map-backed ReadableMap/WritableMap. A missing key is null for
// getString/getMap/getArray and throws for getBoolean/getInt; getString of a non-string throws.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An odd number of arguments to of throws ArrayIndexOutOfBoundsException here, while React
 * Native's JavaOnlyMap checks the count first and throws IllegalArgumentException.
 */
public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> backingMap = new LinkedHashMap<>();

  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.backingMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override
  public String getString(String name) {
    return (String) backingMap.get(name);
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) backingMap.get(name);
  }

  @Override
  public int getInt(String name) {
    return ((Number) backingMap.get(name)).intValue();
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) backingMap.get(name);
  }

  @Override
  public ReadableArray getArray(String name) {
    return (ReadableArray) backingMap.get(name);
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = backingMap.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public void putString(String key, String value) {
    backingMap.put(key, value);
  }

  public HashMap<String, Object> toHashMap() {
    return new HashMap<>(backingMap);
  }
}
