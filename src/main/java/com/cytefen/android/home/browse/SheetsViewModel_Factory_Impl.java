/*
 * Implements SheetsViewModel.Factory on top of SheetsViewModel_Factory, so a caller passes only
 * the SavedStateHandle and the delegate supplies the remaining dependencies.
 */
package com.cytefen.android.home.browse;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

// Forwards the assisted parameters to the generated factory.
public final class SheetsViewModel_Factory_Impl implements SheetsViewModel.Factory {
  public final SheetsViewModel_Factory delegateFactory;

  public SheetsViewModel_Factory_Impl(SheetsViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SheetsViewModel create(SavedStateHandle savedStateHandle) {
    return delegateFactory.get(savedStateHandle);
  }

  /**
   * The returned provider always hands back the single adapter built here.
   */
  public static Provider<SheetsViewModel.Factory> createFactoryProvider(
      SheetsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new SheetsViewModel_Factory_Impl(delegateFactory));
  }
}
