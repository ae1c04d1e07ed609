/*
 * Builds ResolveDashboardViewModeUseCase objects for Dagger. The factory holds three providers.
 * Each get() call pulls the account info repository, the local settings repository and the
 * application Context from them and passes them to newInstance. create() is the static way to wrap
 * the providers. newInstance() lets a caller pass ready dependencies straight in, with no provider
 * lookup.
 */
package com.cytefen.android.domain.dashboards;

import android.content.Context;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ResolveDashboardViewModeUseCase_Factory implements Factory<ResolveDashboardViewModeUseCase> {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  public final Provider<Context> applicationContextProvider;

  public ResolveDashboardViewModeUseCase_Factory(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<Context> applicationContextProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public ResolveDashboardViewModeUseCase get() {
    // The providers are asked again on every call, in constructor order, and nothing is cached
    // here. Whether the repositories are shared or fresh depends on how each provider is bound.
    return newInstance(accountInfoRepositoryProvider.get(), localSettingsRepositoryProvider.get(), applicationContextProvider.get());
  }

  public static ResolveDashboardViewModeUseCase_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<Context> applicationContextProvider) {
    return new ResolveDashboardViewModeUseCase_Factory(accountInfoRepositoryProvider, localSettingsRepositoryProvider, applicationContextProvider);
  }

  /**
   * The arguments go straight to the constructor in the same order, with no null checks at this
   * point.
   */
  public static ResolveDashboardViewModeUseCase newInstance(
      AccountInfoRepository accountInfoRepository, LocalSettingsRepository localSettingsRepository,
      Context applicationContext) {
    return new ResolveDashboardViewModeUseCase(accountInfoRepository, localSettingsRepository, applicationContext);
  }
}
