/*
 * Yields a TemplatesApiService from the module, given the Retrofit that the injected provider
 * returns. get() is the instance route and the static method is the shared one; the static method
 * makes the module call and fails with a NullPointerException on a null result.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.templates.TemplatesApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideTemplatesApiServiceFactory implements Factory<TemplatesApiService> {
  public final RepositoriesApiModule module;

  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideTemplatesApiServiceFactory(RepositoriesApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public TemplatesApiService get() {
    // Retrofit is requested each time, so this factory never caches a service of its own.
    return provideTemplatesApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideTemplatesApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideTemplatesApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static TemplatesApiService provideTemplatesApiService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    // Direct callers bypass the provider and must supply the Retrofit themselves.
    return Preconditions.checkNotNullFromProvides(instance.provideTemplatesApiService(authenticatedRetrofit));
  }
}
