/*
 * Builds ActionableNotificationProviderImpl objects for Dagger. The factory holds one provider per
 * constructor dependency. Each get() call reads the local settings repository and the push
 * notifications manager from those providers and hands both to newInstance(). create() only wraps
 * the pair of providers, so no dependency is looked up until get() runs.
 */
package com.cytefen.android.providers;

import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ActionableNotificationProviderImpl_Factory implements Factory<ActionableNotificationProviderImpl> {
  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  public final Provider<PushNotificationsManager> pushNotificationsManagerProvider;

  public ActionableNotificationProviderImpl_Factory(
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<PushNotificationsManager> pushNotificationsManagerProvider) {
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
    this.pushNotificationsManagerProvider = pushNotificationsManagerProvider;
  }

  @Override
  public ActionableNotificationProviderImpl get() {
    // Java evaluates arguments left to right, so the settings repository is fetched before the
    // push notifications manager. Every call constructs a fresh
    // ActionableNotificationProviderImpl.
    return newInstance(localSettingsRepositoryProvider.get(), pushNotificationsManagerProvider.get());
  }

  public static ActionableNotificationProviderImpl_Factory create(
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<PushNotificationsManager> pushNotificationsManagerProvider) {
    return new ActionableNotificationProviderImpl_Factory(localSettingsRepositoryProvider, pushNotificationsManagerProvider);
  }

  public static ActionableNotificationProviderImpl newInstance(
      LocalSettingsRepository localSettingsRepository, PushNotificationsManager pushNotificationsManager) {
    return new ActionableNotificationProviderImpl(localSettingsRepository, pushNotificationsManager);
  }
}
