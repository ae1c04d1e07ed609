/*
 * Writes a metrics provider and a session-intent provider into the matching fields of an
 * OnboardingTemplateListFragment; each method sets one field, so they may run in either order.
 */
package com.cytefen.android.onboarding;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;

public final class OnboardingTemplateListFragment_MembersInjector {
  public static void injectMetricsProvider(OnboardingTemplateListFragment instance, MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectSessionIntentProvider(OnboardingTemplateListFragment instance, SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }
}
