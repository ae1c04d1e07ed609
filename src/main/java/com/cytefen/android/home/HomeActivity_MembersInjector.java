/*
 * Fills HomeActivity's injected fields after the activity object exists, with one static method
 * per field: metrics, user settings, work app metric reporting and two use case factories. Each
 * method only assigns its argument, with no null check. All five must therefore be called before
 * those fields are read.
 */
package com.cytefen.android.home;

import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.metrics.WorkAppMetricReporter;

public final class HomeActivity_MembersInjector {
  /**
   * Writes straight into the field, so the field must be non-private and visible from this
   * package.
   */
  public static void injectMetricsProvider(HomeActivity instance, MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectUserSettingsProvider(HomeActivity instance,
      UserSettingsProvider userSettingsProvider) {
    instance.userSettingsProvider = userSettingsProvider;
  }

  public static void injectWorkAppsMetricReporter(HomeActivity instance,
      WorkAppMetricReporter workAppsMetricReporter) {
    instance.workAppsMetricReporter = workAppsMetricReporter;
  }

  public static void injectGetEarliestDeprecationRuleUseCaseFactory(HomeActivity instance,
      GetEarliestDeprecationRuleUseCaseFactory getEarliestDeprecationRuleUseCaseFactory) {
    instance.getEarliestDeprecationRuleUseCaseFactory = getEarliestDeprecationRuleUseCaseFactory;
  }

  public static void injectConditionallyDisplayUpgradeScreenUseCaseFactory(HomeActivity instance,
      ConditionallyDisplayUpgradeScreenUseCaseFactory conditionallyDisplayUpgradeScreenUseCaseFactory) {
    instance.conditionallyDisplayUpgradeScreenUseCaseFactory = conditionallyDisplayUpgradeScreenUseCaseFactory;
  }
}
