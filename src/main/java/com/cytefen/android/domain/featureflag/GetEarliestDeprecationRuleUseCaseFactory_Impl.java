/*
 * Implements GetEarliestDeprecationRuleUseCaseFactory by passing each create() call on to
 * GetEarliestDeprecationRuleUseCase_Factory. The call carries the current software version,
 * vertical padding and build number, and the delegate adds the injected repository and metrics
 * provider.
 */
package com.cytefen.android.domain.featureflag;

import com.cytefen.mobileshared.version.SoftwareVersion;

import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

public final class GetEarliestDeprecationRuleUseCaseFactory_Impl implements GetEarliestDeprecationRuleUseCaseFactory {
  public final GetEarliestDeprecationRuleUseCase_Factory delegateFactory;

  public GetEarliestDeprecationRuleUseCaseFactory_Impl(
      GetEarliestDeprecationRuleUseCase_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public GetEarliestDeprecationRuleUseCase create(SoftwareVersion currentVersion,
      int verticalPadding, String buildNumber) {
    return delegateFactory.get(currentVersion, verticalPadding, buildNumber);
  }

  public static Provider<GetEarliestDeprecationRuleUseCaseFactory> createFactoryProvider(
      GetEarliestDeprecationRuleUseCase_Factory delegateFactory) {
    // The wrapping provider returns this one implementation every time it is asked.
    return InstanceFactory.create(new GetEarliestDeprecationRuleUseCaseFactory_Impl(delegateFactory));
  }
}
