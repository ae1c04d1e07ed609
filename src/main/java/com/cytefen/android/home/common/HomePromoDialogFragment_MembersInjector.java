/*
 * Assigns three dependencies to a HomePromoDialogFragment, each through its own static method that
 * writes the matching field directly with no checks, so the calls may come in any order and a
 * repeated call overwrites the earlier value.
 */
package com.cytefen.android.home.common;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.OverrideProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class HomePromoDialogFragment_MembersInjector {
  public static void injectAccountInfoRepository(HomePromoDialogFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectOverrideProvider(HomePromoDialogFragment instance,
      OverrideProvider overrideProvider) {
    instance.overrideProvider = overrideProvider;
  }

  public static void injectMetricsProvider(HomePromoDialogFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
