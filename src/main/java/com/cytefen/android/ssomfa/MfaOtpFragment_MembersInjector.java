/*
 * Static Dagger helpers that write a SessionIntentProvider and a MetricsProvider into an
 * MfaOtpFragment's fields. The fields stay unset until these run, and each call overwrites exactly
 * one field.
 */
package com.cytefen.android.ssomfa;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;

public final class MfaOtpFragment_MembersInjector {
  public static void injectSessionIntentProvider(MfaOtpFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectMetricsProvider(MfaOtpFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
