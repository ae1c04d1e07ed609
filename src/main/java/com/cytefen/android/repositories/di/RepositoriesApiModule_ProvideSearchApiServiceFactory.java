/*
 * Offers only a static route to a SearchApiService: the caller supplies the module and Retrofit,
 * and a null from the module throws. Being abstract, the class cannot itself be instantiated.
 */
package com.cytefen.android.repositories.di;

import com.cytefen.android.repositories.search.SearchApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public abstract class RepositoriesApiModule_ProvideSearchApiServiceFactory implements Factory<SearchApiService> {
  public static SearchApiService provideSearchApiService(RepositoriesApiModule instance,
      Retrofit authenticatedRetrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideSearchApiService(authenticatedRetrofit));
  }
}
