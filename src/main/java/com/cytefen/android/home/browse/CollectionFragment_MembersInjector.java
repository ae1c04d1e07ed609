/*
 * Static helpers that assign a SessionIntentProvider and a MetricsProvider into an existing
 * CollectionFragment's fields, one plain assignment each with no null check, in either order.
 */
package com.cytefen.android.home.browse;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;

public final class CollectionFragment_MembersInjector {
  public static void injectSessionIntentProvider(CollectionFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectMetricsProvider(CollectionFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
