/*
 * Assigns five dependencies into a FeedbackFragment: an authenticated Retrofit client plus
 * metrics, app settings, environment settings and user settings providers. Each method is a single
 * field write, so call order does not matter and a repeated call replaces the earlier object.
 */
package com.cytefen.android.home.settings;

import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;

import retrofit2.Retrofit;

public final class FeedbackFragment_MembersInjector {
  /**
   * Receives a Retrofit instance rather than a ready-made service, so service interfaces can be
   * built from it with Retrofit.create.
   */
  public static void injectAuthenticatedRetrofit(FeedbackFragment instance,
      Retrofit authenticatedRetrofit) {
    instance.authenticatedRetrofit = authenticatedRetrofit;
  }

  public static void injectMetricsProvider(FeedbackFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectAppSettingsProvider(FeedbackFragment instance,
      AppSettingsProvider appSettingsProvider) {
    instance.appSettingsProvider = appSettingsProvider;
  }

  public static void injectEnvironmentSettingsProvider(FeedbackFragment instance,
      EnvironmentSettingsProvider environmentSettingsProvider) {
    instance.environmentSettingsProvider = environmentSettingsProvider;
  }

  public static void injectUserSettingsProvider(FeedbackFragment instance,
      UserSettingsProvider userSettingsProvider) {
    instance.userSettingsProvider = userSettingsProvider;
  }
}
