/*
 * Creates a Retrofit binding from NetworkModule.provideRetrofit, giving it the ApiClientProvider
 * resolved on each get(). The web and work-apps factories in this package also return Retrofit, so
 * the binding a caller gets depends on how the component wires this factory, not on anything in
 * this class.
 */
package com.cytefen.android.di;

import com.cytefen.android.apiclientprovider.ApiClientProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  public final NetworkModule module;

  public final Provider<ApiClientProvider> apiClientProvider;

  public NetworkModule_ProvideRetrofitFactory(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(module, apiClientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    return new NetworkModule_ProvideRetrofitFactory(module, apiClientProvider);
  }

  public static Retrofit provideRetrofit(NetworkModule instance, ApiClientProvider apiClientProvider) {
    // A null from the module raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(apiClientProvider));
  }
}
