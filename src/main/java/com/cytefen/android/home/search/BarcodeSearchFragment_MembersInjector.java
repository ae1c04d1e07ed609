/*
 * Writes the given metrics provider straight into a BarcodeSearchFragment's metricsProvider field,
 * replacing any earlier value without a null check.
 */
package com.cytefen.android.home.search;

import com.cytefen.android.framework.providers.MetricsProvider;

public final class BarcodeSearchFragment_MembersInjector {
  public static void injectMetricsProvider(BarcodeSearchFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
