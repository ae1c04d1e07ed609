/*
 * Builds PushNotificationsManager instances for Dagger from three providers: an
 * AccountInfoRepository, the application Context and a NotificationsRepository. get() takes one
 * value from each provider and passes them to newInstance, which calls the constructor in that
 * same order, so this argument order must match the constructor's. create() wraps the providers
 * without resolving them, so no lookup happens until get() runs.
 */
package com.cytefen.android.pushnotifications;

import android.content.Context;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.notifications.NotificationsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushNotificationsManager_Factory implements Factory<PushNotificationsManager> {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<Context> applicationContextProvider;

  public final Provider<NotificationsRepository> notificationsRepositoryProvider;

  public PushNotificationsManager_Factory(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<Context> applicationContextProvider,
      Provider<NotificationsRepository> notificationsRepositoryProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.notificationsRepositoryProvider = notificationsRepositoryProvider;
  }

  @Override
  public PushNotificationsManager get() {
    // The factory keeps no instance, so each get() call asks every provider again and constructs a
    // new manager.
    return newInstance(accountInfoRepositoryProvider.get(), applicationContextProvider.get(), notificationsRepositoryProvider.get());
  }

  public static PushNotificationsManager_Factory create(
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<Context> applicationContextProvider,
      Provider<NotificationsRepository> notificationsRepositoryProvider) {
    return new PushNotificationsManager_Factory(accountInfoRepositoryProvider, applicationContextProvider, notificationsRepositoryProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build a manager without going through
   * providers.
   */
  public static PushNotificationsManager newInstance(AccountInfoRepository accountInfoRepository,
      Context applicationContext, NotificationsRepository notificationsRepository) {
    return new PushNotificationsManager(accountInfoRepository, applicationContext, notificationsRepository);
  }
}
