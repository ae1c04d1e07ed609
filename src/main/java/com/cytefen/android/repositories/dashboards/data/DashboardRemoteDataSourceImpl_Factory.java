/*
 * Builds DashboardRemoteDataSourceImpl objects for Dagger from a provider of the dashboards API
 * service and a provider of a coroutine dispatcher. Construction through create only stores the
 * providers. Each get() resolves both and passes them to newInstance, which calls the constructor
 * directly.
 */
package com.cytefen.android.repositories.dashboards.data;

import com.cytefen.android.repositories.dashboards.DashboardsApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DashboardRemoteDataSourceImpl_Factory implements Factory<DashboardRemoteDataSourceImpl> {
  public final Provider<DashboardsApiService> dashboardsApiServiceProvider;

  public final Provider<CoroutineDispatcher> defaultDispatcherProvider;

  public DashboardRemoteDataSourceImpl_Factory(
      Provider<DashboardsApiService> dashboardsApiServiceProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    this.dashboardsApiServiceProvider = dashboardsApiServiceProvider;
    this.defaultDispatcherProvider = defaultDispatcherProvider;
  }

  @Override
  public DashboardRemoteDataSourceImpl get() {
    // Nothing is cached here, so two get() calls give two separate data source objects that share
    // a service or dispatcher only if the providers themselves return the same one.
    return newInstance(dashboardsApiServiceProvider.get(), defaultDispatcherProvider.get());
  }

  public static DashboardRemoteDataSourceImpl_Factory create(
      Provider<DashboardsApiService> dashboardsApiServiceProvider,
      Provider<CoroutineDispatcher> defaultDispatcherProvider) {
    return new DashboardRemoteDataSourceImpl_Factory(dashboardsApiServiceProvider, defaultDispatcherProvider);
  }

  public static DashboardRemoteDataSourceImpl newInstance(
      DashboardsApiService dashboardsApiService, CoroutineDispatcher defaultDispatcher) {
    return new DashboardRemoteDataSourceImpl(dashboardsApiService, defaultDispatcher);
  }
}
