/*
 * Supplies a HomeApiService, which the module builds from a Retrofit that the stored provider
 * returns at call time. get() resolves Retrofit, then defers to the static method that calls the
 * module and refuses a null result.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.home.HomeApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideHomeApiServiceFactory implements Factory<HomeApiService> {
  public final RepositoriesApiModule module;

  /**
   * Read afresh on every get(); this class keeps no copy of the Retrofit it returns.
   */
  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideHomeApiServiceFactory(RepositoriesApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public HomeApiService get() {
    return provideHomeApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideHomeApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideHomeApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static HomeApiService provideHomeApiService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    // Throws a NullPointerException if the module returns null for this service.
    return Preconditions.checkNotNullFromProvides(instance.provideHomeApiService(authenticatedRetrofit));
  }
}
