/*
 * Supplies a RecentsApiService, which the module creates from the Retrofit the stored provider
 * returns. get() evaluates the provider first and passes its result with the module to the static
 * method, the single place where the module is called and its result checked.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.recents.RecentsApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideRecentsApiServiceFactory implements Factory<RecentsApiService> {
  public final RepositoriesApiModule module;

  /**
   * Kept as a provider so Retrofit is only obtained when a service is requested.
   */
  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideRecentsApiServiceFactory(RepositoriesApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public RecentsApiService get() {
    return provideRecentsApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideRecentsApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideRecentsApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static RecentsApiService provideRecentsApiService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    // Throws a NullPointerException rather than returning null when the module gives no service.
    return Preconditions.checkNotNullFromProvides(instance.provideRecentsApiService(authenticatedRetrofit));
  }
}
