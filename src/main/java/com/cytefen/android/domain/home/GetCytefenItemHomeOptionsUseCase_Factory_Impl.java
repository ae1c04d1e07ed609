/*
 * Wraps one GetCytefenItemHomeOptionsUseCase_Factory and forwards each create(isBundle) call to
 * its get, so the flag chosen by the caller reaches the new use case.
 */
package com.cytefen.android.domain.home;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

/**
 * Adapts the assisted factory to the GetCytefenItemHomeOptionsUseCase.Factory interface that
 * callers inject.
 */
public final class GetCytefenItemHomeOptionsUseCase_Factory_Impl implements GetCytefenItemHomeOptionsUseCase.Factory {
  public final GetCytefenItemHomeOptionsUseCase_Factory delegateFactory;

  public GetCytefenItemHomeOptionsUseCase_Factory_Impl(
      GetCytefenItemHomeOptionsUseCase_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public GetCytefenItemHomeOptionsUseCase create(boolean isBundle) {
    return delegateFactory.get(isBundle);
  }

  public static Provider<GetCytefenItemHomeOptionsUseCase.Factory> createFactoryProvider(
      GetCytefenItemHomeOptionsUseCase_Factory delegateFactory) {
    // InstanceFactory hands back this same wrapper on every request, so all injection points share
    // one Impl and one delegate.
    return InstanceFactory.create(new GetCytefenItemHomeOptionsUseCase_Factory_Impl(delegateFactory));
  }
}
