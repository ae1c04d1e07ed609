/*
 * Builds RequestAccessViewModel instances from a Dagger provider of AccessRequestRepository. get()
 * asks the provider for a repository on every call and passes it to newInstance, which runs the
 * constructor. create() and the constructor only store the provider.
 */
package com.cytefen.android.requestaccess;

import com.cytefen.android.repositories.accessrequest.AccessRequestRepository;

import dagger.internal.Provider;

public final class RequestAccessViewModel_Factory {
  public final Provider<AccessRequestRepository> accessRequestRepositoryProvider;

  public RequestAccessViewModel_Factory(
      Provider<AccessRequestRepository> accessRequestRepositoryProvider) {
    this.accessRequestRepositoryProvider = accessRequestRepositoryProvider;
  }

  /**
   * Returns a new view model on every call. Whether the repository is shared between view models
   * depends on the provider's scope.
   */
  public RequestAccessViewModel get() {
    return newInstance(accessRequestRepositoryProvider.get());
  }

  public static RequestAccessViewModel_Factory create(
      Provider<AccessRequestRepository> accessRequestRepositoryProvider) {
    return new RequestAccessViewModel_Factory(accessRequestRepositoryProvider);
  }

  /**
   * Static, so a caller that already holds a repository can build the view model without a
   * provider.
   */
  public static RequestAccessViewModel newInstance(
      AccessRequestRepository accessRequestRepository) {
    return new RequestAccessViewModel(accessRequestRepository);
  }
}
