/*
 * Supplies LicenseApiService objects. On each get() it takes a Retrofit from the stored provider
 * and passes it to HomeApiModule.provideLicenseApiService. The static provideLicenseApiService
 * does the same for callers that already hold a Retrofit.
 */
package com.cytefen.android.home.di;

import com.cytefen.android.home.network.LicenseApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class HomeApiModule_ProvideLicenseApiServiceFactory implements Factory<LicenseApiService> {
  public final HomeApiModule module;

  /**
   * Read only inside get(), so no Retrofit is resolved while the factory is being built.
   */
  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public HomeApiModule_ProvideLicenseApiServiceFactory(HomeApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public LicenseApiService get() {
    return provideLicenseApiService(module, authenticatedRetrofitProvider.get());
  }

  public static HomeApiModule_ProvideLicenseApiServiceFactory create(HomeApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    return new HomeApiModule_ProvideLicenseApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static LicenseApiService provideLicenseApiService(HomeApiModule instance,
      Retrofit authenticatedRetrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null service fails here rather than later.
    return Preconditions.checkNotNullFromProvides(instance.provideLicenseApiService(authenticatedRetrofit));
  }
}
