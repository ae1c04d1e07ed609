/*
 * Adapts NotificationsListViewModel_Factory to the NotificationsListViewModel.Factory interface.
 * Callers that supply only a handle to create(handle) get a view model whose other dependencies
 * come from the wrapped factory's providers.
 */
package com.cytefen.android.home.notifications;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class NotificationsListViewModel_Factory_Impl implements NotificationsListViewModel.Factory {
  public final NotificationsListViewModel_Factory delegateFactory;

  public NotificationsListViewModel_Factory_Impl(NotificationsListViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public NotificationsListViewModel create(SavedStateHandle handle) {
    return delegateFactory.get(handle);
  }

  /**
   * Wraps one adapter in an InstanceFactory, so every get() on the returned provider yields that
   * same adapter object.
   */
  public static Provider<NotificationsListViewModel.Factory> createFactoryProvider(NotificationsListViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new NotificationsListViewModel_Factory_Impl(delegateFactory));
  }
}
