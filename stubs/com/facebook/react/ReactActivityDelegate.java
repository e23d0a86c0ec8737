// Stand-in for React Native's ReactActivityDelegate: makes the activity's root view.
package com.facebook.react;

import android.content.Context;

public class ReactActivityDelegate {
  private final ReactActivity activity;

  /**
   * The component name is ignored in this stub, whereas React Native's delegate keeps it to start
   * that component.
   */
  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected Context getContext() {
    return activity;
  }
}
