/*
 * Builds GridEventsConnectionProviderImpl from three dependencies: the collaboration API service,
 * the API client provider and the account info repository. Each is held as a Dagger Provider and
 * resolved only when get() runs, which forwards the three values to newInstance() in that order.
 * create() and the constructor just store the providers, so building the factory never touches the
 * underlying objects.
 */
package com.cytefen.android.providers;

import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.service.CollaborationApiService;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GridEventsConnectionProviderImpl_Factory implements Factory<GridEventsConnectionProviderImpl> {
  public final Provider<CollaborationApiService> collaborationApiServiceProvider;

  /**
   * Its get() yields an ApiClientProvider object, and newInstance() receives that object as is,
   * not any client obtained from it.
   */
  public final Provider<ApiClientProvider> apiClientProvider;

  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public GridEventsConnectionProviderImpl_Factory(
      Provider<CollaborationApiService> collaborationApiServiceProvider,
      Provider<ApiClientProvider> apiClientProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.collaborationApiServiceProvider = collaborationApiServiceProvider;
    this.apiClientProvider = apiClientProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  @Override
  public GridEventsConnectionProviderImpl get() {
    // Three provider lookups happen on every call, left to right, before the constructor runs.
    return newInstance(collaborationApiServiceProvider.get(), apiClientProvider.get(), accountInfoRepositoryProvider.get());
  }

  public static GridEventsConnectionProviderImpl_Factory create(
      Provider<CollaborationApiService> collaborationApiServiceProvider,
      Provider<ApiClientProvider> apiClientProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new GridEventsConnectionProviderImpl_Factory(collaborationApiServiceProvider, apiClientProvider, accountInfoRepositoryProvider);
  }

  public static GridEventsConnectionProviderImpl newInstance(
      CollaborationApiService collaborationApiService, ApiClientProvider apiClientProvider,
      AccountInfoRepository accountInfoRepository) {
    return new GridEventsConnectionProviderImpl(collaborationApiService, apiClientProvider, accountInfoRepository);
  }
}
