package br.com.zendenex.autoatendimento.newarchitecture.components;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

/**
 * Class responsible to load the custom Fabric Components. This class has native methods and needs a
 * corresponding C++ implementation to work correctly.
 */
@DoNotStrip
public class MainComponentsRegistry {
  static {
    // Loaded when the class initializes, so the native initHybrid is available before any
    // constructor runs.
    SoLoader.loadLibrary("fabricjni");
  }

  /**
   * Holds the C++ peer for as long as this registry lives.
   */
  @DoNotStrip private final HybridData mHybridData;

  @DoNotStrip
  private native HybridData initHybrid(ComponentFactory componentFactory);

  @DoNotStrip
  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }

  @DoNotStrip
  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
    return new MainComponentsRegistry(componentFactory);
  }
}
