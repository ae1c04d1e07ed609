/*
 * Yields an AttachmentMapApiService that the module builds from the Retrofit the injected provider
 * returns. The two routes meet in the static method: get() supplies the stored module and a
 * freshly resolved Retrofit, while direct callers pass their own.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.attachmentmap.AttachmentMapApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideAttachmentMapApiServiceFactory implements Factory<AttachmentMapApiService> {
  public final RepositoriesApiModule module;

  /**
   * Holds the source of Retrofit lazily; it is not queried until get() runs.
   */
  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideAttachmentMapApiServiceFactory(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public AttachmentMapApiService get() {
    return provideAttachmentMapApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideAttachmentMapApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideAttachmentMapApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static AttachmentMapApiService provideAttachmentMapApiService(
      RepositoriesApiModule instance, Retrofit authenticatedRetrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, instead
    // of handing the null on.
    return Preconditions.checkNotNullFromProvides(instance.provideAttachmentMapApiService(authenticatedRetrofit));
  }
}
