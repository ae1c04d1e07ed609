/*
 * Dagger factory for NotificationTasksDataSourceImpl, whose only dependency is a WorkManager.
 * get() reads the WorkManager provider on each call and passes the value to newInstance, which
 * calls the constructor; create wraps a provider in a new factory.
 */
package com.cytefen.android.repositories.notifications.data;

import androidx.work.WorkManager;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationTasksDataSourceImpl_Factory implements Factory<NotificationTasksDataSourceImpl> {
  public final Provider<WorkManager> workManagerProvider;

  public NotificationTasksDataSourceImpl_Factory(Provider<WorkManager> workManagerProvider) {
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public NotificationTasksDataSourceImpl get() {
    return newInstance(workManagerProvider.get());
  }

  public static NotificationTasksDataSourceImpl_Factory create(Provider<WorkManager> workManagerProvider) {
    return new NotificationTasksDataSourceImpl_Factory(workManagerProvider);
  }

  public static NotificationTasksDataSourceImpl newInstance(WorkManager workManager) {
    return new NotificationTasksDataSourceImpl(workManager);
  }
}
