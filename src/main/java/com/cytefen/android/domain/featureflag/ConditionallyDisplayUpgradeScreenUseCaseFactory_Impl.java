/*
 * Implements the upgrade-screen factory interface by handing work to
 * ConditionallyDisplayUpgradeScreenUseCase_Factory. Callers pass the Context and the
 * deprecation-rule use case when they call create(), and the delegate fills in the other injected
 * dependencies.
 */
package com.cytefen.android.domain.featureflag;

import android.content.Context;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class ConditionallyDisplayUpgradeScreenUseCaseFactory_Impl implements ConditionallyDisplayUpgradeScreenUseCaseFactory {
  public final ConditionallyDisplayUpgradeScreenUseCase_Factory delegateFactory;

  public ConditionallyDisplayUpgradeScreenUseCaseFactory_Impl(
      ConditionallyDisplayUpgradeScreenUseCase_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ConditionallyDisplayUpgradeScreenUseCase create(Context context,
      GetEarliestDeprecationRuleUseCase getEarliestDeprecationRule) {
    // The runtime arguments are passed on unchanged, and the delegate resolves its own providers
    // during this call.
    return delegateFactory.get(context, getEarliestDeprecationRule);
  }

  public static Provider<ConditionallyDisplayUpgradeScreenUseCaseFactory> createFactoryProvider(
      ConditionallyDisplayUpgradeScreenUseCase_Factory delegateFactory) {
    // InstanceFactory wraps one fixed object, so every injection of the factory interface receives
    // this same implementation.
    return InstanceFactory.create(new ConditionallyDisplayUpgradeScreenUseCaseFactory_Impl(delegateFactory));
  }
}
