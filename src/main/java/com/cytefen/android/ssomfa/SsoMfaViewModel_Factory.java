/*
 * Builds SsoMfaViewModel instances from three Dagger providers: the SSO MFA repository, metrics,
 * and account info. get() pulls one value from each provider and hands all three to newInstance,
 * so every call yields a new view model. create() and the constructor only store the providers.
 */
package com.cytefen.android.ssomfa;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.ssomfa.SsoMfaRepository;

import dagger.internal.Provider;

public final class SsoMfaViewModel_Factory {
  public final Provider<SsoMfaRepository> ssoMfaRepositoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public SsoMfaViewModel_Factory(Provider<SsoMfaRepository> ssoMfaRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.ssoMfaRepositoryProvider = ssoMfaRepositoryProvider;
    this.metricsProvider = metricsProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  public SsoMfaViewModel get() {
    // Each provider is read on every call. A scoped provider returns the same object each time,
    // while an unscoped one builds a new dependency for each view model.
    return newInstance(ssoMfaRepositoryProvider.get(), metricsProvider.get(), accountInfoRepositoryProvider.get());
  }

  public static SsoMfaViewModel_Factory create(
      Provider<SsoMfaRepository> ssoMfaRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new SsoMfaViewModel_Factory(ssoMfaRepositoryProvider, metricsProvider, accountInfoRepositoryProvider);
  }

  /**
   * Static entry point for callers that already hold all three dependencies and need no providers.
   */
  public static SsoMfaViewModel newInstance(SsoMfaRepository ssoMfaRepository,
      MetricsProvider metricsProvider, AccountInfoRepository accountInfoRepository) {
    return new SsoMfaViewModel(ssoMfaRepository, metricsProvider, accountInfoRepository);
  }
}
