/*
 * Static Dagger helpers that set an SsoRoadBlockFragment's SessionIntentProvider and
 * MetricsProvider fields. Each method is one plain field write with no null check, so passing null
 * leaves that field null.
 */
package com.cytefen.android.ssomfa;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;

public final class SsoRoadBlockFragment_MembersInjector {
  public static void injectSessionIntentProvider(SsoRoadBlockFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectMetricsProvider(SsoRoadBlockFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
