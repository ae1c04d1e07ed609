/*
 * Dagger factory for SsoMfaRepositoryImpl with a single SsoMfaApiService provider; each get()
 * reads that provider and passes the service to newInstance, which constructs a new repository.
 */
package com.cytefen.android.repositories.ssomfa;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SsoMfaRepositoryImpl_Factory implements Factory<SsoMfaRepositoryImpl> {
  public final Provider<SsoMfaApiService> apiServiceProvider;

  public SsoMfaRepositoryImpl_Factory(Provider<SsoMfaApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SsoMfaRepositoryImpl get() {
    return newInstance(apiServiceProvider.get());
  }

  /**
   * Wraps the provider without reading it.
   */
  public static SsoMfaRepositoryImpl_Factory create(Provider<SsoMfaApiService> apiServiceProvider) {
    return new SsoMfaRepositoryImpl_Factory(apiServiceProvider);
  }

  public static SsoMfaRepositoryImpl newInstance(SsoMfaApiService apiService) {
    return new SsoMfaRepositoryImpl(apiService);
  }
}
