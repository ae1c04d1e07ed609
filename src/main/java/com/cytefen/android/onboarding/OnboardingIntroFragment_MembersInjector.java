/*
 * Static setters that assign the metrics provider and the session intent provider to an
 * OnboardingIntroFragment's fields, one setter per field, each writing its own field with no
 * checks.
 */
package com.cytefen.android.onboarding;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;

public final class OnboardingIntroFragment_MembersInjector {
  public static void injectMetricsProvider(OnboardingIntroFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectSessionIntentProvider(OnboardingIntroFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }
}
