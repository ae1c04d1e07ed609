/*
 * Adapts OfflineViewModel_Factory to the OfflineViewModel.Factory interface. create forwards the
 * caller's SavedStateHandle to the delegate's get. createFactoryProvider wraps a single adapter in
 * an InstanceFactory, so every get on that Provider returns that same adapter.
 */
package com.cytefen.android.home.home;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class OfflineViewModel_Factory_Impl implements OfflineViewModel.Factory {
  public final OfflineViewModel_Factory delegateFactory;

  public OfflineViewModel_Factory_Impl(OfflineViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public OfflineViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<OfflineViewModel.Factory> createFactoryProvider(
      OfflineViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new OfflineViewModel_Factory_Impl(delegateFactory));
  }
}
