/*
 * Sets each dependency on a HomeFragmentBase through its own static method, which writes the
 * matching field directly, one field per method and eleven in all. The methods keep no state and
 * do no checks, so they may be called in any order, a repeated call simply overwrites the earlier
 * value, and a null argument leaves the field null.
 */
package com.cytefen.android.home.common;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.LicenseRequestProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.NetworkStatusProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.templates.TemplatesRepository;
import com.cytefen.android.repositories.workapps.WorkAppsRepository;

/**
 * Has only static methods, so it is never instantiated to be used, and callers pass the fragment
 * instance on every call.
 */
public final class HomeFragmentBase_MembersInjector {
  public static void injectAccountInfoRepository(HomeFragmentBase instance,
      AccountInfoRepository accountInfoRepository) {
    // Plain field assignment with no guard, so nothing stops the same field from being injected
    // twice, and the last call wins.
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectHomeRepository(HomeFragmentBase instance,
      HomeRepository homeRepository) {
    instance.homeRepository = homeRepository;
  }

  public static void injectLicenseRequestProvider(HomeFragmentBase instance,
      LicenseRequestProvider licenseRequestProvider) {
    instance.licenseRequestProvider = licenseRequestProvider;
  }

  public static void injectMetricsProvider(HomeFragmentBase instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectNetworkStatusProvider(HomeFragmentBase instance,
      NetworkStatusProvider networkStatusProvider) {
    // Like the other methods, this returns nothing and touches no field but the one it names, so
    // injecting one dependency never disturbs another.
    instance.networkStatusProvider = networkStatusProvider;
  }

  public static void injectSessionIntentProvider(HomeFragmentBase instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectUserSettingsProvider(HomeFragmentBase instance,
      UserSettingsProvider userSettingsProvider) {
    instance.userSettingsProvider = userSettingsProvider;
  }

  public static void injectTemplatesRepository(HomeFragmentBase instance,
      TemplatesRepository templatesRepository) {
    instance.templatesRepository = templatesRepository;
  }

  public static void injectWorkAppsRepository(HomeFragmentBase instance,
      WorkAppsRepository workAppsRepository) {
    instance.workAppsRepository = workAppsRepository;
  }

  public static void injectWorkAppMetricReporter(HomeFragmentBase instance,
      WorkAppMetricReporter workAppMetricReporter) {
    instance.workAppMetricReporter = workAppMetricReporter;
  }

  public static void injectEnvironmentSettingsProvider(HomeFragmentBase instance,
      EnvironmentSettingsProvider environmentSettingsProvider) {
    // The direct assignment requires the field to be neither private nor final in
    // HomeFragmentBase. Both classes share a package, so package visibility is enough, but
    // narrowing it further would break this line.
    instance.environmentSettingsProvider = environmentSettingsProvider;
  }
}
