/*
 * Assigns five dependencies straight into fields of a NotificationsListFragment: an account info
 * repository, a metrics provider, an image map repository, a session intent provider and a push
 * notification provider. Each is set through its own one-line static setter. The class keeps no
 * state of its own, and each setter writes a distinct field, so they may run in any order. A field
 * keeps whatever it held before until its setter runs.
 */
package com.cytefen.android.home.notifications;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.PushNotificationProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.imagemap.ImageMapRepository;

public final class NotificationsListFragment_MembersInjector {
  public static void injectAccountInfoRepository(NotificationsListFragment instance,
      AccountInfoRepository accountInfoRepository) {
    // There is no null check, so passing null clears the field, and a second call overwrites the
    // earlier value.
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectMetricsProvider(NotificationsListFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectImageMapRepository(NotificationsListFragment instance,
      ImageMapRepository imageMapRepository) {
    instance.imageMapRepository = imageMapRepository;
  }

  public static void injectSessionIntentProvider(NotificationsListFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectPushNotificationProvider(NotificationsListFragment instance,
      PushNotificationProvider pushNotificationProvider) {
    instance.pushNotificationProvider = pushNotificationProvider;
  }
}
