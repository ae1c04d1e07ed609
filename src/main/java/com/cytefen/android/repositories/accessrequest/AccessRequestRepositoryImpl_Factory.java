/*
 * Dagger factory for AccessRequestRepositoryImpl. get resolves the api service provider on each
 * call and builds a new repository from it. newInstance does the same construction with a service
 * that is already resolved.
 */
package com.cytefen.android.repositories.accessrequest;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AccessRequestRepositoryImpl_Factory implements Factory<AccessRequestRepositoryImpl> {
  public final Provider<AccessRequestApiService> apiServiceProvider;

  public AccessRequestRepositoryImpl_Factory(Provider<AccessRequestApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AccessRequestRepositoryImpl get() {
    return newInstance(apiServiceProvider.get());
  }

  public static AccessRequestRepositoryImpl_Factory create(Provider<AccessRequestApiService> apiServiceProvider) {
    return new AccessRequestRepositoryImpl_Factory(apiServiceProvider);
  }

  public static AccessRequestRepositoryImpl newInstance(AccessRequestApiService apiService) {
    return new AccessRequestRepositoryImpl(apiService);
  }
}
