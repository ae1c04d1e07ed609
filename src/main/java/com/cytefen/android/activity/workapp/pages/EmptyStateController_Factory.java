/*
 * Builds an EmptyStateController from a context title; get() and newInstance() both construct a
 * new controller each time.
 */
package com.cytefen.android.activity.workapp.pages;

public final class EmptyStateController_Factory {
  public EmptyStateController get(String contextTitle) {
    return newInstance(contextTitle);
  }

  public static EmptyStateController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EmptyStateController newInstance(String contextTitle) {
    return new EmptyStateController(contextTitle);
  }

  /**
   * Holder class: INSTANCE is created once, when create() first touches this class, and the same
   * stateless factory is shared afterwards.
   */
  public static final class InstanceHolder {
    public static final EmptyStateController_Factory INSTANCE = new EmptyStateController_Factory();
  }
}
