/*
 * Sets the account info repository, the app settings provider and the metrics provider on a
 * FailedSubmissionRecoveryFragment by writing its fields directly. Each static method touches only
 * its own field, holds no state and accepts null without checking, so the three calls are
 * independent and can be made in any order.
 */
package com.cytefen.android.home.offline;

import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class FailedSubmissionRecoveryFragment_MembersInjector {
  public static void injectAccountInfoRepository(FailedSubmissionRecoveryFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectAppSettingsProvider(FailedSubmissionRecoveryFragment instance,
      AppSettingsProvider appSettingsProvider) {
    instance.appSettingsProvider = appSettingsProvider;
  }

  public static void injectMetricsProvider(FailedSubmissionRecoveryFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
