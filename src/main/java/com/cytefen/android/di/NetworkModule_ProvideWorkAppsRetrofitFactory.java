/*
 * Provides the work-apps Retrofit instance by resolving an ApiClientProvider and passing it to
 * NetworkModule.provideWorkAppsRetrofit. It is one of several factories that return Retrofit from
 * the same dependency; the module method called, not the return type, tells them apart.
 */
package com.cytefen.android.di;

import com.cytefen.android.apiclientprovider.ApiClientProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideWorkAppsRetrofitFactory implements Factory<Retrofit> {
  public final NetworkModule module;

  public final Provider<ApiClientProvider> apiClientProvider;

  public NetworkModule_ProvideWorkAppsRetrofitFactory(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideWorkAppsRetrofit(module, apiClientProvider.get());
  }

  public static NetworkModule_ProvideWorkAppsRetrofitFactory create(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    return new NetworkModule_ProvideWorkAppsRetrofitFactory(module, apiClientProvider);
  }

  public static Retrofit provideWorkAppsRetrofit(NetworkModule instance,
      ApiClientProvider apiClientProvider) {
    // A null from provideWorkAppsRetrofit becomes a NullPointerException here, so callers of get()
    // never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideWorkAppsRetrofit(apiClientProvider));
  }
}
