/*
 * Creates PushReplyWorker.Factory for Dagger from a single push notifications repository provider.
 * get() reads the provider each time it is called and passes the repository to newInstance, which
 * builds a new worker factory; create wraps a provider in this class.
 */
package com.cytefen.android.repositories.pushnotifications;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushReplyWorker_Factory_Factory implements Factory<PushReplyWorker.Factory> {
  public final Provider<PushNotificationsRepository> pushNotificationRepositoryProvider;

  public PushReplyWorker_Factory_Factory(Provider<PushNotificationsRepository> pushNotificationRepositoryProvider) {
    this.pushNotificationRepositoryProvider = pushNotificationRepositoryProvider;
  }

  @Override
  public PushReplyWorker.Factory get() {
    return newInstance(pushNotificationRepositoryProvider.get());
  }

  public static PushReplyWorker_Factory_Factory create(Provider<PushNotificationsRepository> pushNotificationRepositoryProvider) {
    return new PushReplyWorker_Factory_Factory(pushNotificationRepositoryProvider);
  }

  public static PushReplyWorker.Factory newInstance(PushNotificationsRepository pushNotificationRepository) {
    return new PushReplyWorker.Factory(pushNotificationRepository);
  }
}
