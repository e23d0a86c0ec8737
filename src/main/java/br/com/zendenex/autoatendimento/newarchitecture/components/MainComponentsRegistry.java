package br.com.zendenex.autoatendimento.newarchitecture.components;

import b6.a_2;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
 * Class responsible to load the custom Fabric Components. This class has native methods and needs a
 * corresponding C++ implementation to work correctly.
 */
@a_2
public class MainComponentsRegistry {
  static {
    // Loaded when the class initializes, so the native initHybrid is available before any
    // constructor runs.
    SoLoader.loadLibrary("fabricjni");
  }

  /**
   * Holds the C++ peer for as long as this registry lives.
   */
  @a_2 private final HybridData mHybridData;

  @a_2
  private native HybridData initHybrid(ComponentFactory componentFactory);

  @a_2
  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }

  @a_2
  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
    return new MainComponentsRegistry(componentFactory);
  }
}
