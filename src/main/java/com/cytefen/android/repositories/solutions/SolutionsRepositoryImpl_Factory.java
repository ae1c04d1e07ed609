/*
 * Builds SolutionsRepositoryImpl for Dagger from five providers: a Room database, a solutions API
 * service, a metrics provider, a coroutine scope and a coroutine dispatcher. The constructor only
 * stores the providers. Each get() call then reads every provider once and passes the values to
 * newInstance, which constructs a new repository.
 */
package com.cytefen.android.repositories.solutions;

import com.cytefen.android.apiclientprovider.service.SolutionsApiService;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import dagger.internal.Factory;
import dagger.internal.Provider;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class SolutionsRepositoryImpl_Factory implements Factory<SolutionsRepositoryImpl> {
  /**
   * The providers are only read inside get(), so no dependency is resolved until a repository is
   * requested.
   */
  public final Provider<CytefenRoomDatabase> databaseProvider;

  public final Provider<SolutionsApiService> solutionsApiProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<CoroutineScope> applicationScopeProvider;

  public final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public SolutionsRepositoryImpl_Factory(Provider<CytefenRoomDatabase> databaseProvider, Provider<SolutionsApiService> solutionsApiProvider, Provider<MetricsProvider> metricsProvider, Provider<CoroutineScope> applicationScopeProvider, Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.databaseProvider = databaseProvider;
    this.solutionsApiProvider = solutionsApiProvider;
    this.metricsProvider = metricsProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public SolutionsRepositoryImpl get() {
    // Every call constructs a new repository, reading the five dependencies in the same order as
    // newInstance's parameters.
    return newInstance(databaseProvider.get(), solutionsApiProvider.get(), metricsProvider.get(), applicationScopeProvider.get(), ioDispatcherProvider.get());
  }

  /**
   * Static entry point that only wraps the providers; it neither reads them nor builds a
   * repository.
   */
  public static SolutionsRepositoryImpl_Factory create(Provider<CytefenRoomDatabase> databaseProvider, Provider<SolutionsApiService> solutionsApiProvider, Provider<MetricsProvider> metricsProvider, Provider<CoroutineScope> applicationScopeProvider, Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new SolutionsRepositoryImpl_Factory(databaseProvider, solutionsApiProvider, metricsProvider, applicationScopeProvider, ioDispatcherProvider);
  }

  /**
   * Lets a caller that already holds the five dependencies build a repository directly, without
   * going through any provider.
   */
  public static SolutionsRepositoryImpl newInstance(CytefenRoomDatabase database, SolutionsApiService solutionsApi, MetricsProvider metricsProvider, CoroutineScope applicationScope, CoroutineDispatcher ioDispatcher) {
    return new SolutionsRepositoryImpl(database, solutionsApi, metricsProvider, applicationScope, ioDispatcher);
  }
}
