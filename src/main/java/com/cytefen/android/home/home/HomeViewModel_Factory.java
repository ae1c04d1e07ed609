/*
 * Creates HomeViewModel instances from a caller-supplied SavedStateHandle plus a FormsRepository
 * and a NetworkStatusProvider taken from stored providers. get resolves both providers on every
 * call and passes them, with the handle, to newInstance, which invokes the constructor. create
 * mirrors the constructor.
 */
package com.cytefen.android.home.home;

import androidx.lifecycle.SavedStateHandle;

import com.cytefen.android.framework.providers.NetworkStatusProvider;
import com.cytefen.android.repositories.forms.FormsRepository;

import dagger.internal.Provider;

public final class HomeViewModel_Factory {
  public final Provider<FormsRepository> formsRepositoryProvider;

  public final Provider<NetworkStatusProvider> networkStatusProvider;

  public HomeViewModel_Factory(Provider<FormsRepository> formsRepositoryProvider,
      Provider<NetworkStatusProvider> networkStatusProvider) {
    this.formsRepositoryProvider = formsRepositoryProvider;
    this.networkStatusProvider = networkStatusProvider;
  }

  /**
   * Every call returns a new HomeViewModel; the handle is passed through without any check.
   */
  public HomeViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, formsRepositoryProvider.get(), networkStatusProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<FormsRepository> formsRepositoryProvider,
      Provider<NetworkStatusProvider> networkStatusProvider) {
    return new HomeViewModel_Factory(formsRepositoryProvider, networkStatusProvider);
  }

  /**
   * Lets callers that already hold both dependencies build the view model without going through
   * providers.
   */
  public static HomeViewModel newInstance(SavedStateHandle savedStateHandle,
      FormsRepository formsRepository, NetworkStatusProvider networkStatusProvider) {
    return new HomeViewModel(savedStateHandle, formsRepository, networkStatusProvider);
  }
}
