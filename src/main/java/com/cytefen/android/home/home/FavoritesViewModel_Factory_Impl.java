/*
 * Adapts a FavoritesViewModel_Factory to the FavoritesViewModel.Factory interface, with
 * create(handle) forwarding to delegateFactory.get(handle). createFactoryProvider wraps one
 * adapter in a Provider that returns that same adapter on every get.
 */
package com.cytefen.android.home.home;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class FavoritesViewModel_Factory_Impl implements FavoritesViewModel.Factory {
  public final FavoritesViewModel_Factory delegateFactory;

  public FavoritesViewModel_Factory_Impl(FavoritesViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public FavoritesViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<FavoritesViewModel.Factory> createFactoryProvider(
      FavoritesViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new FavoritesViewModel_Factory_Impl(delegateFactory));
  }
}
