/*
 * Supplies SessionIntentProviderImpl objects whose single dependency, the local settings
 * repository, is fetched from a stored provider whenever get() runs. create() and the constructor
 * only keep the provider, so no repository is resolved until an instance is requested.
 * newInstance() builds directly from a given repository.
 */
package com.cytefen.android.providers;

import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionIntentProviderImpl_Factory implements Factory<SessionIntentProviderImpl> {
  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  public SessionIntentProviderImpl_Factory(
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider) {
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
  }

  @Override
  public SessionIntentProviderImpl get() {
    // Each call constructs a new SessionIntentProviderImpl.
    return newInstance(localSettingsRepositoryProvider.get());
  }

  public static SessionIntentProviderImpl_Factory create(
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider) {
    return new SessionIntentProviderImpl_Factory(localSettingsRepositoryProvider);
  }

  public static SessionIntentProviderImpl newInstance(
      LocalSettingsRepository localSettingsRepository) {
    return new SessionIntentProviderImpl(localSettingsRepository);
  }
}
