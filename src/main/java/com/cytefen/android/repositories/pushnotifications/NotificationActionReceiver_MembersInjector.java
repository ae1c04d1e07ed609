/*
 * Sets the push notifications repository and the metrics provider on an already created
 * NotificationActionReceiver by assigning its fields directly; the two calls are independent and
 * may run in either order.
 */
package com.cytefen.android.repositories.pushnotifications;

import com.cytefen.android.framework.providers.MetricsProvider;

public final class NotificationActionReceiver_MembersInjector {
  public static void injectPushNotificationRepository(NotificationActionReceiver instance, PushNotificationsRepository pushNotificationRepository) {
    instance.pushNotificationRepository = pushNotificationRepository;
  }

  public static void injectMetricsProvider(NotificationActionReceiver instance, MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
