/*
 * Static helpers that write each dependency straight into a field of an already created
 * BrowseFragment. Nothing is built or checked here, and each helper touches only its own field, so
 * they may run in any order.
 */
package com.cytefen.android.home.browse;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.imagemap.ImageMapRepository;

public final class BrowseFragment_MembersInjector {
  public static void injectAccountInfoRepository(BrowseFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectImageMapRepository(BrowseFragment instance,
      ImageMapRepository imageMapRepository) {
    instance.imageMapRepository = imageMapRepository;
  }

  public static void injectMetricsProvider(BrowseFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
