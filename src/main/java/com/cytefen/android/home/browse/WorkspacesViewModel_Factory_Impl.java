/*
 * Adapts WorkspacesViewModel_Factory to the WorkspacesViewModel.Factory interface, so that
 * create(stateHandle) forwards to the delegate's get, and wraps one such adapter in a Provider
 * that returns that same instance each time.
 */
package com.cytefen.android.home.browse;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class WorkspacesViewModel_Factory_Impl implements WorkspacesViewModel.Factory {
  public final WorkspacesViewModel_Factory delegateFactory;

  public WorkspacesViewModel_Factory_Impl(WorkspacesViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WorkspacesViewModel create(SavedStateHandle stateHandle) {
    return delegateFactory.get(stateHandle);
  }

  public static Provider<WorkspacesViewModel.Factory> createFactoryProvider(
      WorkspacesViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new WorkspacesViewModel_Factory_Impl(delegateFactory));
  }
}
