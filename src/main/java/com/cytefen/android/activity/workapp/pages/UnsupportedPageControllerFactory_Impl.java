/*
 * Implements UnsupportedPageControllerFactory by passing the caller's contextTitle to
 * UnsupportedPageController_Factory. Each create() call therefore returns a new
 * UnsupportedPageController.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class UnsupportedPageControllerFactory_Impl implements UnsupportedPageControllerFactory {
  public final UnsupportedPageController_Factory delegateFactory;

  public UnsupportedPageControllerFactory_Impl(UnsupportedPageController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UnsupportedPageController create(String contextTitle) {
    return delegateFactory.get(contextTitle);
  }

  public static Provider<UnsupportedPageControllerFactory> createFactoryProvider(
      UnsupportedPageController_Factory delegateFactory) {
    // Wraps one Impl in an InstanceFactory, so every get() on the returned provider yields that
    // same Impl and the same delegate factory.
    return InstanceFactory.create(new UnsupportedPageControllerFactory_Impl(delegateFactory));
  }
}
