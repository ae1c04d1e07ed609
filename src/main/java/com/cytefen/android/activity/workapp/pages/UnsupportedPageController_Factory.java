/*
 * Builds an UnsupportedPageController from a context title; get() and newInstance() both create a
 * new controller on every call.
 */
package com.cytefen.android.activity.workapp.pages;

public final class UnsupportedPageController_Factory {
  public UnsupportedPageController get(String contextTitle) {
    return newInstance(contextTitle);
  }

  public static UnsupportedPageController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UnsupportedPageController newInstance(String contextTitle) {
    return new UnsupportedPageController(contextTitle);
  }

  /**
   * Holder class: INSTANCE is built once, on the first create() call that loads this class, and is
   * then shared because the factory keeps no state.
   */
  public static final class InstanceHolder {
    public static final UnsupportedPageController_Factory INSTANCE = new UnsupportedPageController_Factory();
  }
}
