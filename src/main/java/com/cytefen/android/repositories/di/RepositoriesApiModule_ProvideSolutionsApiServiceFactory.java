/*
 * Produces the SolutionsApiService by passing the Retrofit from an injected provider to the
 * module. Instances route get() through the static method, which can also be called directly and
 * which turns a null module result into a NullPointerException.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.apiclientprovider.service.SolutionsApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideSolutionsApiServiceFactory implements Factory<SolutionsApiService> {
  public final RepositoriesApiModule module;

  /**
   * Only read inside get(), so the Retrofit is obtained per request rather than at construction.
   */
  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideSolutionsApiServiceFactory(RepositoriesApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public SolutionsApiService get() {
    // The provider lookup runs first, then the module call; no result is stored between calls.
    return provideSolutionsApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideSolutionsApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideSolutionsApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static SolutionsApiService provideSolutionsApiService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideSolutionsApiService(authenticatedRetrofit));
  }
}
