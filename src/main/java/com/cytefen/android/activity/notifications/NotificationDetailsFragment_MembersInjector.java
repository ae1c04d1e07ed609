/*
 * Static setters that each copy one dependency into the matching field of a given fragment. They
 * do no checks and read nothing back, so they can run in any order, a null passes straight
 * through, and a later call for the same field simply replaces the earlier value.
 */
package com.cytefen.android.activity.notifications;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.imagemap.ImageMapRepository;
import com.cytefen.android.repositories.licenserequest.LicenseRequestsRepository;
import com.cytefen.android.repositories.notifications.NotificationsRepository;

/**
 * Each method writes one field and touches nothing else on the fragment.
 */
public final class NotificationDetailsFragment_MembersInjector {
  public static void injectSessionIntentProvider(NotificationDetailsFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectNotificationsRepository(NotificationDetailsFragment instance,
      NotificationsRepository notificationsRepository) {
    instance.notificationsRepository = notificationsRepository;
  }

  public static void injectLicenseRequestsRepository(NotificationDetailsFragment instance,
      LicenseRequestsRepository licenseRequestsRepository) {
    instance.licenseRequestsRepository = licenseRequestsRepository;
  }

  public static void injectImageMapRepository(NotificationDetailsFragment instance,
      ImageMapRepository imageMapRepository) {
    instance.imageMapRepository = imageMapRepository;
  }

  public static void injectAccountInfoRepository(NotificationDetailsFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectMetricsProvider(NotificationDetailsFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
