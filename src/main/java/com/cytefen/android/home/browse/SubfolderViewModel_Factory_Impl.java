/*
 * Implements SubfolderViewModel.Factory over SubfolderViewModel_Factory: a caller gives the
 * SavedStateHandle and parent folder item, and the delegate adds the fourteen injected
 * dependencies.
 */
package com.cytefen.android.home.browse;

import androidx.lifecycle.SavedStateHandle;

import com.cytefen.android.home.common.HomeViewModelItem;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

// Forwards the assisted parameters to the generated factory.
public final class SubfolderViewModel_Factory_Impl implements SubfolderViewModel.Factory {
  public final SubfolderViewModel_Factory delegateFactory;

  public SubfolderViewModel_Factory_Impl(SubfolderViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SubfolderViewModel create(SavedStateHandle savedStateHandle,
      HomeViewModelItem.Object parentFolderItem) {
    return delegateFactory.get(savedStateHandle, parentFolderItem);
  }

  /**
   * Wraps one new adapter in an InstanceFactory, whose provider returns that same adapter on each
   * get().
   */
  public static Provider<SubfolderViewModel.Factory> createFactoryProvider(
      SubfolderViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new SubfolderViewModel_Factory_Impl(delegateFactory));
  }
}
