/*
 * Sets the account info repository and the metrics provider fields of a
 * NotificationsSettingsFragment through two independent static setters. Each stores whatever
 * reference it is given, null included.
 */
package com.cytefen.android.home.settings;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class NotificationsSettingsFragment_MembersInjector {
  public static void injectAccountInfoRepository(NotificationsSettingsFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectMetricsProvider(NotificationsSettingsFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
