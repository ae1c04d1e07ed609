/*
 * Supplies a ConversationsApiService that the module builds from a Retrofit instance taken from an
 * injected provider. Construction only stores the module and provider. get() performs the lookup
 * and the module call through the static method, which throws when the module yields null.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.conversations.ConversationsApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideConversationsApiServiceFactory implements Factory<ConversationsApiService> {
  public final RepositoriesApiModule module;

  /**
   * Never read in the constructor, so Retrofit need not exist until the first get().
   */
  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideConversationsApiServiceFactory(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public ConversationsApiService get() {
    // Each call returns whatever the module produces for the current Retrofit; no instance is
    // kept.
    return provideConversationsApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideConversationsApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideConversationsApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static ConversationsApiService provideConversationsApiService(
      RepositoriesApiModule instance, Retrofit authenticatedRetrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideConversationsApiService(authenticatedRetrofit));
  }
}
