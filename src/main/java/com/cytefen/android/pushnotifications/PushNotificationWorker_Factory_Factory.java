/*
 * Dagger factory for PushNotificationWorker.Factory, built around a provider of
 * PushNotificationsManager. get asks the provider for a manager on each call and builds a new
 * Factory with it.
 */
package com.cytefen.android.pushnotifications;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushNotificationWorker_Factory_Factory implements Factory<PushNotificationWorker.Factory> {
  public final Provider<PushNotificationsManager> pushNotificationsManagerProvider;

  public PushNotificationWorker_Factory_Factory(Provider<PushNotificationsManager> pushNotificationsManagerProvider) {
    this.pushNotificationsManagerProvider = pushNotificationsManagerProvider;
  }

  @Override
  public PushNotificationWorker.Factory get() {
    return newInstance(pushNotificationsManagerProvider.get());
  }

  /**
   * Wraps the provider without resolving it; the manager is first requested in get.
   */
  public static PushNotificationWorker_Factory_Factory create(Provider<PushNotificationsManager> pushNotificationsManagerProvider) {
    return new PushNotificationWorker_Factory_Factory(pushNotificationsManagerProvider);
  }

  public static PushNotificationWorker.Factory newInstance(PushNotificationsManager pushNotificationsManager) {
    return new PushNotificationWorker.Factory(pushNotificationsManager);
  }
}
