/*
 * Produces the nested DeleteNotificationWorker.Factory for Dagger from a notifications repository
 * provider and a metrics provider. The constructor only keeps the two providers; get() reads both
 * at call time and hands them to newInstance, which constructs a new worker factory each time.
 * create wraps the providers in a new instance of this class, and newInstance takes ready values
 * in the repository-then-metrics order the worker factory constructor expects.
 */
package com.cytefen.android.repositories.notifications.work;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.notifications.NotificationsRepository;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeleteNotificationWorker_Factory_Factory implements Factory<DeleteNotificationWorker.Factory> {
  public final Provider<NotificationsRepository> notificationsRepositoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public DeleteNotificationWorker_Factory_Factory(Provider<NotificationsRepository> notificationsRepositoryProvider, Provider<MetricsProvider> metricsProvider) {
    this.notificationsRepositoryProvider = notificationsRepositoryProvider;
    this.metricsProvider = metricsProvider;
  }

  @Override
  public DeleteNotificationWorker.Factory get() {
    return newInstance(notificationsRepositoryProvider.get(), metricsProvider.get());
  }

  public static DeleteNotificationWorker_Factory_Factory create(Provider<NotificationsRepository> notificationsRepositoryProvider, Provider<MetricsProvider> metricsProvider) {
    return new DeleteNotificationWorker_Factory_Factory(notificationsRepositoryProvider, metricsProvider);
  }

  public static DeleteNotificationWorker.Factory newInstance(NotificationsRepository notificationsRepository, MetricsProvider metricsProvider) {
    return new DeleteNotificationWorker.Factory(notificationsRepository, metricsProvider);
  }
}
