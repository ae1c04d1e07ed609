/*
 * Stores the fragment's two dependencies by assigning its fields directly. Each static method sets
 * exactly one field on an instance that already exists, and neither method checks its arguments.
 */
package com.cytefen.android.cancelaccount;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class CancelAccountFragment_MembersInjector {
  public static void injectMetricsProvider(CancelAccountFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectAccountInfoRepository(CancelAccountFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }
}
