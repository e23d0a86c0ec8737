// Stand-in for React Native's HybridData (fbjni): the handle of a C++ peer, the type only.
package com.facebook.jni;

/**
 * Empty in this stub, whereas fbjni's HybridData holds the native peer's destructor and offers
 * resetNative and isValid.
 */
public class HybridData {
}
