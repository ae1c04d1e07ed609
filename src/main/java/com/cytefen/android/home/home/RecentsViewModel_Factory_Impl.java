/*
 * Adapts RecentsViewModel_Factory to the RecentsViewModel.Factory interface. create passes the
 * SavedStateHandle on to the delegate's get. createFactoryProvider wraps one adapter in an
 * InstanceFactory, whose every get returns that same adapter.
 */
package com.cytefen.android.home.home;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class RecentsViewModel_Factory_Impl implements RecentsViewModel.Factory {
  public final RecentsViewModel_Factory delegateFactory;

  public RecentsViewModel_Factory_Impl(RecentsViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RecentsViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  public static Provider<RecentsViewModel.Factory> createFactoryProvider(
      RecentsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new RecentsViewModel_Factory_Impl(delegateFactory));
  }
}
