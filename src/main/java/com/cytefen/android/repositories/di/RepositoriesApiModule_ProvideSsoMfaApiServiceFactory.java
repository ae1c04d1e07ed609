/*
 * Supplies an SsoMfaApiService that the module makes from a Retrofit fetched through the stored
 * provider. create() wraps the constructor. get() does the fetch and delegates to the static
 * method, which calls the module and throws on null.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.ssomfa.SsoMfaApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideSsoMfaApiServiceFactory implements Factory<SsoMfaApiService> {
  public final RepositoriesApiModule module;

  /**
   * Held rather than resolved, so no Retrofit is required until a service is requested.
   */
  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideSsoMfaApiServiceFactory(RepositoriesApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public SsoMfaApiService get() {
    // The module is asked again on every call; any sharing of instances must come from the
    // provider or the module.
    return provideSsoMfaApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideSsoMfaApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideSsoMfaApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static SsoMfaApiService provideSsoMfaApiService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideSsoMfaApiService(authenticatedRetrofit));
  }
}
