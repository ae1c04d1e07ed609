/*
 * Gives WorkAppsGalleryFragment its dependencies by writing straight to its fields, one static
 * method per field, so an injector can fill a fragment it did not construct. The methods share no
 * state and need no fixed order. Each one overwrites whatever the field held and stores the
 * argument as given, null included.
 */
package com.cytefen.android.home.workapps;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.imagemap.ImageMapRepository;

public final class WorkAppsGalleryFragment_MembersInjector {
  public static void injectAccountInfoRepository(WorkAppsGalleryFragment instance,
      AccountInfoRepository accountInfoRepository) {
    // A direct field write, so the fragment's field must not be private and this class must stay
    // in the fragment's package.
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectSessionIntentProvider(WorkAppsGalleryFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectMetricsProvider(WorkAppsGalleryFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectImageMapRepository(WorkAppsGalleryFragment instance,
      ImageMapRepository imageMapRepository) {
    instance.imageMapRepository = imageMapRepository;
  }

  public static void injectUserSettingsProvider(WorkAppsGalleryFragment instance,
      UserSettingsProvider userSettingsProvider) {
    instance.userSettingsProvider = userSettingsProvider;
  }

  public static void injectWorkAppMetricReporter(WorkAppsGalleryFragment instance,
      WorkAppMetricReporter workAppMetricReporter) {
    instance.workAppMetricReporter = workAppMetricReporter;
  }
}
