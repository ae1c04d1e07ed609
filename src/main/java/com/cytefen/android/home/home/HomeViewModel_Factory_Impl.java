/*
 * Exposes a HomeViewModel_Factory through the HomeViewModel.Factory interface by forwarding create
 * to delegateFactory.get. createFactoryProvider wraps a single adapter in an InstanceFactory, so
 * every lookup of the interface gets that same adapter.
 */
package com.cytefen.android.home.home;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory_Impl implements HomeViewModel.Factory {
  public final HomeViewModel_Factory delegateFactory;

  public HomeViewModel_Factory_Impl(HomeViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public HomeViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<HomeViewModel.Factory> createFactoryProvider(
      HomeViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new HomeViewModel_Factory_Impl(delegateFactory));
  }
}
