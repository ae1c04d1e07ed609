/*
 * Supplies the WorkAppApiService binding by pulling a Retrofit instance from the authenticated
 * provider and passing it to the module's provideWorkAppsApiService. get() does this on every call
 * and keeps no instance of its own. The static create wires the module and provider, and the
 * static helper lets callers build the service without a factory object.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.apiclientprovider.service.WorkAppApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideWorkAppsApiServiceFactory implements Factory<WorkAppApiService> {
  public final RepositoriesApiModule module;

  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideWorkAppsApiServiceFactory(RepositoriesApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public WorkAppApiService get() {
    return provideWorkAppsApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideWorkAppsApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideWorkAppsApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static WorkAppApiService provideWorkAppsApiService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    // If the module method returns null, the Dagger precondition throws a NullPointerException
    // here, so callers never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideWorkAppsApiService(authenticatedRetrofit));
  }
}
