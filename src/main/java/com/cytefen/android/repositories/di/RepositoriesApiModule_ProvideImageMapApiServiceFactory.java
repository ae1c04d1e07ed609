/*
 * Provides an ImageMapApiService by handing the module a Retrofit obtained from an injected
 * provider. create() and the constructor only record the module and provider. Each get() performs
 * the lookup and delegates to the static method, which makes the module call and rejects null.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.imagemap.ImageMapApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideImageMapApiServiceFactory implements Factory<ImageMapApiService> {
  public final RepositoriesApiModule module;

  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideImageMapApiServiceFactory(RepositoriesApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public ImageMapApiService get() {
    // Nothing is memoised, so two calls may yield distinct services if the module builds a new one
    // each time.
    return provideImageMapApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideImageMapApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideImageMapApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static ImageMapApiService provideImageMapApiService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideImageMapApiService(authenticatedRetrofit));
  }
}
