/*
 * Dagger factory for TemplatesRepositoryImpl. It keeps one Provider per constructor dependency,
 * and get asks each of the three for an instance and passes them to the constructor through
 * newInstance. create wraps the constructor, and newInstance can be called directly with
 * dependencies already in hand.
 */
package com.cytefen.android.repositories.templates;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TemplatesRepositoryImpl_Factory implements Factory<TemplatesRepositoryImpl> {
  public final Provider<TemplatesApiService> apiServiceProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public TemplatesRepositoryImpl_Factory(Provider<TemplatesApiService> apiServiceProvider, Provider<CytefenRoomDatabase> databaseProvider, Provider<MetricsProvider> metricsProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.databaseProvider = databaseProvider;
    this.metricsProvider = metricsProvider;
  }

  @Override
  public TemplatesRepositoryImpl get() {
    // Each call builds a new repository, because newInstance always uses new. Whether the three
    // dependencies are shared between repositories depends on what the providers return.
    return newInstance(apiServiceProvider.get(), databaseProvider.get(), metricsProvider.get());
  }

  public static TemplatesRepositoryImpl_Factory create(Provider<TemplatesApiService> apiServiceProvider, Provider<CytefenRoomDatabase> databaseProvider, Provider<MetricsProvider> metricsProvider) {
    return new TemplatesRepositoryImpl_Factory(apiServiceProvider, databaseProvider, metricsProvider);
  }

  public static TemplatesRepositoryImpl newInstance(TemplatesApiService apiService, CytefenRoomDatabase database, MetricsProvider metricsProvider) {
    return new TemplatesRepositoryImpl(apiService, database, metricsProvider);
  }
}
