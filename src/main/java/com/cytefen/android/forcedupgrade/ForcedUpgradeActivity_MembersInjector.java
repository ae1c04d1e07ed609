/*
 * Sets the metricsProvider field on an existing ForcedUpgradeActivity, so the activity gets this
 * dependency after it is constructed.
 */
package com.cytefen.android.forcedupgrade;

import com.cytefen.android.framework.providers.MetricsProvider;

public final class ForcedUpgradeActivity_MembersInjector {
  public static void injectMetricsProvider(ForcedUpgradeActivity instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
