/*
 * Adapts RequestAccessViewModel_Factory to the RequestAccessViewModel.Factory interface. create()
 * forwards to the delegate's get(), so each call yields a fresh view model.
 */
package com.cytefen.android.requestaccess;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class RequestAccessViewModel_Factory_Impl implements RequestAccessViewModel.Factory {
  public final RequestAccessViewModel_Factory delegateFactory;

  public RequestAccessViewModel_Factory_Impl(RequestAccessViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RequestAccessViewModel create() {
    return delegateFactory.get();
  }

  /**
   * Wraps a single Impl in an InstanceFactory, so every get() on the returned provider hands back
   * that same factory object.
   */
  public static Provider<RequestAccessViewModel.Factory> createFactoryProvider(
      RequestAccessViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new RequestAccessViewModel_Factory_Impl(delegateFactory));
  }
}
