/*
 * Stores a metrics provider and an account info repository on a ProfileSettingsFragment. Each
 * setter writes one field without checks, so the two may run in either order.
 */
package com.cytefen.android.home.settings;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class ProfileSettingsFragment_MembersInjector {
  public static void injectMetricsProvider(ProfileSettingsFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectAccountInfoRepository(ProfileSettingsFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }
}
