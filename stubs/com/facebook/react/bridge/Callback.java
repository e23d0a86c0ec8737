// Stand-in for React Native's Callback: the type only (imported, not called).
package com.facebook.react.bridge;

public interface Callback {
}
