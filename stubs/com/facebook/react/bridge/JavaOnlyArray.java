// Stand-in for React Native's JavaOnlyArray: a list-backed ReadableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only size and getMap exist here, unlike React Native's JavaOnlyArray.
 */
public class JavaOnlyArray implements ReadableArray {
  private final List<Object> backingList = new ArrayList<>();

  public static JavaOnlyArray of(Object... values) {
    JavaOnlyArray array = new JavaOnlyArray();
    array.backingList.addAll(Arrays.asList(values));
    return array;
  }

  @Override
  public int size() {
    return backingList.size();
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) backingList.get(index);
  }
}
