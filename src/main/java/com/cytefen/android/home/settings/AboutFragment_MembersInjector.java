/*
 * Injects an app settings provider, a session intent provider and a metrics provider into an
 * AboutFragment by assigning its fields directly. The three setters share no state, perform no
 * checks and may be called in any order. Calling one twice keeps only the last value.
 */
package com.cytefen.android.home.settings;

import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;

public final class AboutFragment_MembersInjector {
  public static void injectAppSettingsProvider(AboutFragment instance,
      AppSettingsProvider appSettingsProvider) {
    instance.appSettingsProvider = appSettingsProvider;
  }

  public static void injectSessionIntentProvider(AboutFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectMetricsProvider(AboutFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
