/*
 * Yields a DashboardsApiService by passing the provider's Retrofit to the module's dashboard
 * method. Both entry points end in the static method: get() supplies stored state, while direct
 * callers pass their own module and Retrofit.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.dashboards.DashboardsApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideDashboardApiServiceFactory implements Factory<DashboardsApiService> {
  public final RepositoriesApiModule module;

  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideDashboardApiServiceFactory(RepositoriesApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public DashboardsApiService get() {
    // The Retrofit lookup is evaluated before the module call, so a failure in the provider
    // surfaces before the module is touched.
    return provideDashboardApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideDashboardApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideDashboardApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static DashboardsApiService provideDashboardApiService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideDashboardApiService(authenticatedRetrofit));
  }
}
