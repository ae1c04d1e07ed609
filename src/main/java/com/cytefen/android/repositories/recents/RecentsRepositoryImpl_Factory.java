/*
 * Builds RecentsRepositoryImpl objects for a Dagger object graph from five dependencies, each
 * supplied through its own Provider. The graph calls create once to store the providers, then
 * calls get whenever it needs a repository; get resolves every provider and hands the values to
 * newInstance, which runs the constructor. Whether the repository or its dependencies are shared
 * therefore depends on the providers passed in, since this factory keeps no instance of its own.
 */
package com.cytefen.android.repositories.recents;

import android.content.Context;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Holds providers rather than resolved values, so that no dependency is created until get runs.
 */
public final class RecentsRepositoryImpl_Factory implements Factory<RecentsRepositoryImpl> {
  public final Provider<Context> applicationContextProvider;

  public final Provider<RecentsApiService> apiServiceProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public RecentsRepositoryImpl_Factory(Provider<Context> applicationContextProvider, Provider<RecentsApiService> apiServiceProvider, Provider<CytefenRoomDatabase> databaseProvider, Provider<MetricsProvider> metricsProvider, Provider<EnvironmentSettingsProvider> environmentSettingsProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.databaseProvider = databaseProvider;
    this.metricsProvider = metricsProvider;
    this.environmentSettingsProvider = environmentSettingsProvider;
  }

  @Override
  public RecentsRepositoryImpl get() {
    // Each call asks all five providers again and builds a new repository. The argument order here
    // must match newInstance's parameter order.
    return newInstance(applicationContextProvider.get(), apiServiceProvider.get(), databaseProvider.get(), metricsProvider.get(), environmentSettingsProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get is called.
   */
  public static RecentsRepositoryImpl_Factory create(Provider<Context> applicationContextProvider, Provider<RecentsApiService> apiServiceProvider, Provider<CytefenRoomDatabase> databaseProvider, Provider<MetricsProvider> metricsProvider, Provider<EnvironmentSettingsProvider> environmentSettingsProvider) {
    return new RecentsRepositoryImpl_Factory(applicationContextProvider, apiServiceProvider, databaseProvider, metricsProvider, environmentSettingsProvider);
  }

  /**
   * Shared by get, and callable directly when the caller already holds the resolved dependencies.
   * Its parameter order mirrors the repository constructor.
   */
  public static RecentsRepositoryImpl newInstance(Context applicationContext, RecentsApiService apiService, CytefenRoomDatabase database, MetricsProvider metricsProvider, EnvironmentSettingsProvider environmentSettingsProvider) {
    return new RecentsRepositoryImpl(applicationContext, apiService, database, metricsProvider, environmentSettingsProvider);
  }
}
