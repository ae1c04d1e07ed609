/*
 * Static helper that assigns a MetricsProvider directly into a ThankYouFragment's field before the
 * fragment uses it.
 */
package com.cytefen.android.auth.ui2;

import com.cytefen.android.framework.providers.MetricsProvider;

public final class ThankYouFragment_MembersInjector {
  public static void injectMetricsProvider(ThankYouFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
