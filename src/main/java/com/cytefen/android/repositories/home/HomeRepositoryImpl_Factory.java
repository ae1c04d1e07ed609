/*
 * Builds HomeRepositoryImpl objects for Dagger from seven dependency providers. The static create
 * method wraps the providers in a factory. Each call to get then reads one value from every
 * provider and hands them to newInstance, which calls the repository constructor directly. Every
 * get call creates a new HomeRepositoryImpl. Whether its dependencies are shared with other
 * instances depends only on what each provider returns. newInstance can also be called with
 * ready-made objects, which skips the providers entirely.
 */
package com.cytefen.android.repositories.home;

import android.content.Context;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.solutions.SolutionsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeRepositoryImpl_Factory implements Factory<HomeRepositoryImpl> {
  /**
   * The providers are stored, not resolved. Each is queried again on every get, so each new
   * repository receives whatever its provider yields at that moment.
   */
  public final Provider<HomeApiService> apiServiceProvider;

  public final Provider<SolutionsRepository> solutionsRepositoryProvider;

  public final Provider<Context> applicationContextProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  /**
   * The constructor only keeps references and calls no provider, so no dependency is created until
   * get runs.
   */
  public HomeRepositoryImpl_Factory(Provider<HomeApiService> apiServiceProvider,
      Provider<SolutionsRepository> solutionsRepositoryProvider,
      Provider<Context> applicationContextProvider,
      Provider<CytefenRoomDatabase> databaseProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.solutionsRepositoryProvider = solutionsRepositoryProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.databaseProvider = databaseProvider;
    this.metricsProvider = metricsProvider;
    this.environmentSettingsProvider = environmentSettingsProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  @Override
  public HomeRepositoryImpl get() {
    // Java evaluates these provider calls left to right. Their order must match newInstance's
    // parameter order, because several parameters could be swapped without a type error if the
    // order drifted.
    return newInstance(apiServiceProvider.get(), solutionsRepositoryProvider.get(), applicationContextProvider.get(), databaseProvider.get(), metricsProvider.get(), environmentSettingsProvider.get(), accountInfoRepositoryProvider.get());
  }

  /**
   * This does the same as the constructor and is the static entry point for building the factory
   * from providers.
   */
  public static HomeRepositoryImpl_Factory create(
      Provider<HomeApiService> apiServiceProvider,
      Provider<SolutionsRepository> solutionsRepositoryProvider,
      Provider<Context> applicationContextProvider,
      Provider<CytefenRoomDatabase> databaseProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new HomeRepositoryImpl_Factory(apiServiceProvider, solutionsRepositoryProvider, applicationContextProvider, databaseProvider, metricsProvider, environmentSettingsProvider, accountInfoRepositoryProvider);
  }

  /**
   * This passes the arguments straight to the constructor in the same order and does no null
   * checks or caching of its own.
   */
  public static HomeRepositoryImpl newInstance(HomeApiService apiService,
      SolutionsRepository solutionsRepository, Context applicationContext,
      CytefenRoomDatabase database, MetricsProvider metricsProvider,
      EnvironmentSettingsProvider environmentSettingsProvider,
      AccountInfoRepository accountInfoRepository) {
    return new HomeRepositoryImpl(apiService, solutionsRepository, applicationContext, database, metricsProvider, environmentSettingsProvider, accountInfoRepository);
  }
}
