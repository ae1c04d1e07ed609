/*
 * Produces GridCacheProviderImpl objects from the AppController and the local settings repository.
 * The two providers are captured by create() or the constructor and resolved only inside get().
 * get() passes the resolved values, in constructor order, to newInstance(), which builds the
 * object from arguments that are already resolved.
 */
package com.cytefen.android.providers;

import com.cytefen.android.AppController;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GridCacheProviderImpl_Factory implements Factory<GridCacheProviderImpl> {
  public final Provider<AppController> appControllerProvider;

  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  public GridCacheProviderImpl_Factory(Provider<AppController> appControllerProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider) {
    this.appControllerProvider = appControllerProvider;
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
  }

  @Override
  public GridCacheProviderImpl get() {
    // The AppController provider is queried first, then the settings repository, and each call
    // yields a new GridCacheProviderImpl.
    return newInstance(appControllerProvider.get(), localSettingsRepositoryProvider.get());
  }

  public static GridCacheProviderImpl_Factory create(
      Provider<AppController> appControllerProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider) {
    return new GridCacheProviderImpl_Factory(appControllerProvider, localSettingsRepositoryProvider);
  }

  public static GridCacheProviderImpl newInstance(AppController appController,
      LocalSettingsRepository localSettingsRepository) {
    return new GridCacheProviderImpl(appController, localSettingsRepository);
  }
}
