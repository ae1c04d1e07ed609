/*
 * Supplies a second Retrofit binding, built by NetworkModule.provideWebRetrofit rather than
 * provideRetrofit, from the ApiClientProvider taken through the provider field. It follows the
 * same steps as the other NetworkModule factories: get() resolves the dependency, then the static
 * helper calls the module and rejects a null result.
 */
package com.cytefen.android.di;

import com.cytefen.android.apiclientprovider.ApiClientProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideWebRetrofitFactory implements Factory<Retrofit> {
  public final NetworkModule module;

  public final Provider<ApiClientProvider> apiClientProvider;

  public NetworkModule_ProvideWebRetrofitFactory(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public Retrofit get() {
    // The ApiClientProvider is fetched again on each call; whether it is shared depends on the
    // binding behind apiClientProvider.
    return provideWebRetrofit(module, apiClientProvider.get());
  }

  public static NetworkModule_ProvideWebRetrofitFactory create(NetworkModule module,
      Provider<ApiClientProvider> apiClientProvider) {
    return new NetworkModule_ProvideWebRetrofitFactory(module, apiClientProvider);
  }

  public static Retrofit provideWebRetrofit(NetworkModule instance,
      ApiClientProvider apiClientProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideWebRetrofit(apiClientProvider));
  }
}
