/*
 * Lets a dependency injector assign a MetricsProvider to a ForcedUpgradeFragment's field after the
 * fragment is constructed.
 */
package com.cytefen.android.auth.ui2;

import com.cytefen.android.framework.providers.MetricsProvider;

public final class ForcedUpgradeFragment_MembersInjector {
  public static void injectMetricsProvider(ForcedUpgradeFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
