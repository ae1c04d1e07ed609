/*
 * Implements EmptyStateControllerFactory by handing the caller's contextTitle to
 * EmptyStateController_Factory. Each create() call therefore yields a new EmptyStateController.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class EmptyStateControllerFactory_Impl implements EmptyStateControllerFactory {
  public final EmptyStateController_Factory delegateFactory;

  public EmptyStateControllerFactory_Impl(EmptyStateController_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public EmptyStateController create(String contextTitle) {
    return delegateFactory.get(contextTitle);
  }

  public static Provider<EmptyStateControllerFactory> createFactoryProvider(
      EmptyStateController_Factory delegateFactory) {
    // Wraps a single Impl in an InstanceFactory, so every get() on the returned provider hands
    // back that same Impl object.
    return InstanceFactory.create(new EmptyStateControllerFactory_Impl(delegateFactory));
  }
}
