/*
 * Builds GetEarliestDeprecationRuleUseCase from two injected providers and three values given on
 * each call. The providers are the account info repository and the metrics provider. The call-time
 * values are a SoftwareVersion, an int vertical padding and a build number string. get() resolves
 * the providers and puts them before the caller's values to match the constructor's order.
 */
package com.cytefen.android.domain.featureflag;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.mobileshared.version.SoftwareVersion;

import dagger.internal.Provider;

public final class GetEarliestDeprecationRuleUseCase_Factory {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public GetEarliestDeprecationRuleUseCase_Factory(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<MetricsProvider> metricsProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.metricsProvider = metricsProvider;
  }

  /**
   * verticalPadding and buildNumber are passed on as they are, with no range or null check here.
   */
  public GetEarliestDeprecationRuleUseCase get(SoftwareVersion currentVersion, int verticalPadding,
      String buildNumber) {
    return newInstance(accountInfoRepositoryProvider.get(), metricsProvider.get(), currentVersion, verticalPadding, buildNumber);
  }

  public static GetEarliestDeprecationRuleUseCase_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<MetricsProvider> metricsProvider) {
    return new GetEarliestDeprecationRuleUseCase_Factory(accountInfoRepositoryProvider, metricsProvider);
  }

  /**
   * A static way to build the use case from concrete values without going through any provider.
   */
  public static GetEarliestDeprecationRuleUseCase newInstance(
      AccountInfoRepository accountInfoRepository, MetricsProvider metricsProvider,
      SoftwareVersion currentVersion, int verticalPadding, String buildNumber) {
    return new GetEarliestDeprecationRuleUseCase(accountInfoRepository, metricsProvider, currentVersion, verticalPadding, buildNumber);
  }
}
