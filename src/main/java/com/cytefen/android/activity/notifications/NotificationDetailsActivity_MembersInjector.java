/*
 * Static setters that each copy one dependency into the matching field of a given activity, doing
 * no checks, so they can run in any order and a null passes straight through.
 */
package com.cytefen.android.activity.notifications;

import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.notifications.NotificationsRepository;

public final class NotificationDetailsActivity_MembersInjector {
  public static void injectNotificationsRepository(NotificationDetailsActivity instance,
      NotificationsRepository notificationsRepository) {
    instance.notificationsRepository = notificationsRepository;
  }

  public static void injectSessionIntentProvider(NotificationDetailsActivity instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }
}
