/*
 * Produces a ContactsSearchApiService from the module, feeding it the Retrofit returned by the
 * stored provider. get() resolves Retrofit at call time rather than in the constructor, then
 * routes through the static method, which is also the entry point for callers that already have a
 * module and Retrofit.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.contactsearch.ContactsSearchApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RepositoriesApiModule_ProvideContactsSearchApiServiceFactory implements Factory<ContactsSearchApiService> {
  public final RepositoriesApiModule module;

  /**
   * Queried once per get() call.
   */
  public final Provider<Retrofit> authenticatedRetrofitProvider;

  public RepositoriesApiModule_ProvideContactsSearchApiServiceFactory(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    this.module = module;
    this.authenticatedRetrofitProvider = authenticatedRetrofitProvider;
  }

  @Override
  public ContactsSearchApiService get() {
    return provideContactsSearchApiService(module, authenticatedRetrofitProvider.get());
  }

  public static RepositoriesApiModule_ProvideContactsSearchApiServiceFactory create(
      RepositoriesApiModule module, Provider<Retrofit> authenticatedRetrofitProvider) {
    return new RepositoriesApiModule_ProvideContactsSearchApiServiceFactory(module, authenticatedRetrofitProvider);
  }

  public static ContactsSearchApiService provideContactsSearchApiService(
      RepositoriesApiModule instance, Retrofit authenticatedRetrofit) {
    // If the module hands back null, a NullPointerException is thrown here and no service is
    // returned.
    return Preconditions.checkNotNullFromProvides(instance.provideContactsSearchApiService(authenticatedRetrofit));
  }
}
