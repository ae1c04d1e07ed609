/*
 * Provides the CollaborationApiService by letting the module build it from a Retrofit obtained
 * through an injected provider. create() only wraps the module and provider. The work happens in
 * get(), which resolves Retrofit and delegates to the static method that calls the module and
 * checks the result for null.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.apiclientprovider.service.CollaborationApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideCollaborationServiceFactory implements Factory<CollaborationApiService> {
  public final RepositoriesApiModule module;

  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideCollaborationServiceFactory(RepositoriesApiModule module,
      Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public CollaborationApiService get() {
    // No result is stored, so repeated calls repeat both the Retrofit lookup and the module call.
    return provideCollaborationService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideCollaborationServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideCollaborationServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static CollaborationApiService provideCollaborationService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideCollaborationService(authenticatedRetrofit));
  }
}
