/*
 * Implements SsoMfaViewModel.Factory by forwarding create() to the wrapped
 * SsoMfaViewModel_Factory's get(), so each create() builds a fresh view model.
 */
package com.cytefen.android.ssomfa;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class SsoMfaViewModel_Factory_Impl implements SsoMfaViewModel.Factory {
  public final SsoMfaViewModel_Factory delegateFactory;

  public SsoMfaViewModel_Factory_Impl(SsoMfaViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SsoMfaViewModel create() {
    return delegateFactory.get();
  }

  /**
   * The returned provider always yields this single Impl instance.
   */
  public static Provider<SsoMfaViewModel.Factory> createFactoryProvider(
      SsoMfaViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new SsoMfaViewModel_Factory_Impl(delegateFactory));
  }
}
