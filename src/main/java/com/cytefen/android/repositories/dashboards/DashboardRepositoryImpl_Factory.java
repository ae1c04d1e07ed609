/*
 * Builds DashboardRepositoryImpl from seven injected dependencies: remote and local dashboard data
 * sources, the image map repository, the override and metrics providers, a clock function and a
 * coroutine dispatcher. Each dependency is held behind its own Provider and resolved only when
 * get() runs, which then passes the values to newInstance in constructor order. create is a static
 * way to build the factory, and newInstance builds the repository directly from values already in
 * hand.
 */
package com.cytefen.android.repositories.dashboards;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.OverrideProvider;
import com.cytefen.android.repositories.dashboards.data.DashboardLocalDataSource;
import com.cytefen.android.repositories.dashboards.data.DashboardRemoteDataSource;
import com.cytefen.android.repositories.imagemap.ImageMapRepository;
import dagger.internal.Factory;
import dagger.internal.Provider;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineDispatcher;

public final class DashboardRepositoryImpl_Factory implements Factory<DashboardRepositoryImpl> {
  public final Provider<DashboardRemoteDataSource> remoteDataSourceProvider;

  public final Provider<DashboardLocalDataSource> localDataSourceProvider;

  public final Provider<ImageMapRepository> imageMapRepositoryProvider;

  public final Provider<OverrideProvider> overrideProvider;

  public final Provider<MetricsProvider> metricsProvider;

  /**
   * Supplies a Function0 returning a Long rather than a time value, so the repository reads the
   * time by calling the function when it needs it instead of receiving one fixed timestamp at
   * construction.
   */
  public final Provider<Function0<Long>> getCurrentTimeProvider;

  /**
   * The dispatcher is injected rather than chosen inside the repository, so whoever builds it
   * decides where its work runs.
   */
  public final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  /**
   * Only stores the providers; no data source, clock or dispatcher is resolved until get() is
   * called.
   */
  public DashboardRepositoryImpl_Factory(Provider<DashboardRemoteDataSource> remoteDataSourceProvider, Provider<DashboardLocalDataSource> localDataSourceProvider, Provider<ImageMapRepository> imageMapRepositoryProvider, Provider<OverrideProvider> overrideProvider, Provider<MetricsProvider> metricsProvider, Provider<Function0<Long>> getCurrentTimeProvider, Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.localDataSourceProvider = localDataSourceProvider;
    this.imageMapRepositoryProvider = imageMapRepositoryProvider;
    this.overrideProvider = overrideProvider;
    this.metricsProvider = metricsProvider;
    this.getCurrentTimeProvider = getCurrentTimeProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
  }

  @Override
  public DashboardRepositoryImpl get() {
    // Each call constructs a new repository. Calling getCurrentTimeProvider.get() yields the clock
    // function itself, not a reading of the time.
    return newInstance(remoteDataSourceProvider.get(), localDataSourceProvider.get(), imageMapRepositoryProvider.get(), overrideProvider.get(), metricsProvider.get(), getCurrentTimeProvider.get(), defaultDispatcherProvider.get());
  }

  public static DashboardRepositoryImpl_Factory create(Provider<DashboardRemoteDataSource> remoteDataSourceProvider, Provider<DashboardLocalDataSource> localDataSourceProvider, Provider<ImageMapRepository> imageMapRepositoryProvider, Provider<OverrideProvider> overrideProvider, Provider<MetricsProvider> metricsProvider, Provider<Function0<Long>> getCurrentTimeProvider, Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    return new DashboardRepositoryImpl_Factory(remoteDataSourceProvider, localDataSourceProvider, imageMapRepositoryProvider, overrideProvider, metricsProvider, getCurrentTimeProvider, defaultDispatcherProvider);
  }

  /**
   * Bypasses the providers and passes the given values unchanged, in order, to the repository
   * constructor.
   */
  public static DashboardRepositoryImpl newInstance(DashboardRemoteDataSource remoteDataSource, DashboardLocalDataSource localDataSource, ImageMapRepository imageMapRepository, OverrideProvider overrideProvider, MetricsProvider metricsProvider, Function0<Long> getCurrentTime, CoroutineDispatcher defaultDispatcher) {
    return new DashboardRepositoryImpl(remoteDataSource, localDataSource, imageMapRepository, overrideProvider, metricsProvider, getCurrentTime, defaultDispatcher);
  }
}
