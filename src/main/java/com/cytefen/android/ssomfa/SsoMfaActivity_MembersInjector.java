/*
 * Static Dagger helpers that assign a SessionIntentProvider and a MetricsProvider to an
 * SsoMfaActivity's fields. The two writes are independent, so their order does not matter.
 */
package com.cytefen.android.ssomfa;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;

public final class SsoMfaActivity_MembersInjector {
  public static void injectSessionIntentProvider(SsoMfaActivity instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectMetricsProvider(SsoMfaActivity instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
