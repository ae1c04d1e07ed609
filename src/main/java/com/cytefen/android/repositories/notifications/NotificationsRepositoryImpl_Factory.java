/*
 * Builds NotificationsRepositoryImpl for Dagger from six providers: account info, auth,
 * application context, the Room database, the notification task source and a coroutine dispatcher.
 * The constructor only stores the providers; get() asks each one for a value at that moment and
 * passes the results to newInstance, which calls the repository constructor directly. create is
 * the static way to wire providers into a factory, and newInstance can also be called with
 * ready-made values. The argument order in create, the constructor, get and newInstance must match
 * the repository constructor, since all six are passed by position.
 */
package com.cytefen.android.repositories.notifications;

import android.content.Context;
import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.repositories.CytefenRoomDatabase;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.notifications.data.NotificationTasksDataSource;
import dagger.internal.Factory;
import dagger.internal.Provider;
import kotlinx.coroutines.CoroutineDispatcher;

public final class NotificationsRepositoryImpl_Factory implements Factory<NotificationsRepositoryImpl> {
  public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  public final Provider<AuthProvider> authProvider;

  public final Provider<Context> applicationContextProvider;

  public final Provider<CytefenRoomDatabase> databaseProvider;

  public final Provider<NotificationTasksDataSource> notificationTasksDataSourceProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public NotificationsRepositoryImpl_Factory(Provider<AccountInfoRepository> accountInfoRepositoryProvider, Provider<AuthProvider> authProvider, Provider<Context> applicationContextProvider, Provider<CytefenRoomDatabase> databaseProvider, Provider<NotificationTasksDataSource> notificationTasksDataSourceProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.authProvider = authProvider;
    this.applicationContextProvider = applicationContextProvider;
    this.databaseProvider = databaseProvider;
    this.notificationTasksDataSourceProvider = notificationTasksDataSourceProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public NotificationsRepositoryImpl get() {
    // Every call constructs a new repository and asks every provider again; whether those
    // providers hand back shared instances depends on how they were bound, not on this class.
    return newInstance(accountInfoRepositoryProvider.get(), authProvider.get(), applicationContextProvider.get(), databaseProvider.get(), notificationTasksDataSourceProvider.get(), dispatcherProvider.get());
  }

  public static NotificationsRepositoryImpl_Factory create(Provider<AccountInfoRepository> accountInfoRepositoryProvider, Provider<AuthProvider> authProvider, Provider<Context> applicationContextProvider, Provider<CytefenRoomDatabase> databaseProvider, Provider<NotificationTasksDataSource> notificationTasksDataSourceProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    return new NotificationsRepositoryImpl_Factory(accountInfoRepositoryProvider, authProvider, applicationContextProvider, databaseProvider, notificationTasksDataSourceProvider, dispatcherProvider);
  }

  /**
   * Skips the providers entirely, so other wiring can supply the six dependencies directly.
   */
  public static NotificationsRepositoryImpl newInstance(AccountInfoRepository accountInfoRepository, AuthProvider authProvider, Context applicationContext, CytefenRoomDatabase database, NotificationTasksDataSource notificationTasksDataSource, CoroutineDispatcher dispatcher) {
    return new NotificationsRepositoryImpl(accountInfoRepository, authProvider, applicationContext, database, notificationTasksDataSource, dispatcher);
  }
}
