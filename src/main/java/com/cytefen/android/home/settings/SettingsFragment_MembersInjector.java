/*
 * Populates eleven fields of a SettingsFragment through static setters, one per field, covering
 * seven providers, two repositories and two use-case objects. No setter validates its argument or
 * reads another field, and the class holds no state, so the setters are independent and can run in
 * any order. A field whose setter has not run keeps its prior value.
 */
package com.cytefen.android.home.settings;

import com.cytefen.android.domain.cancelaccount.IsAccountCancellableUseCase;
import com.cytefen.android.domain.home.HasPendingItemsUseCase;
import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.AuthProvider;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.NetworkStatusProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.SharedPreferencesProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.imagemap.ImageMapRepository;

public final class SettingsFragment_MembersInjector {
  public static void injectAccountInfoRepository(SettingsFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectAppSettingsProvider(SettingsFragment instance,
      AppSettingsProvider appSettingsProvider) {
    instance.appSettingsProvider = appSettingsProvider;
  }

  public static void injectAuthProvider(SettingsFragment instance, AuthProvider authProvider) {
    instance.authProvider = authProvider;
  }

  public static void injectImageMapRepository(SettingsFragment instance,
      ImageMapRepository imageMapRepository) {
    instance.imageMapRepository = imageMapRepository;
  }

  public static void injectSessionIntentProvider(SettingsFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectMetricsProvider(SettingsFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectEnvironmentSettingsProvider(SettingsFragment instance,
      EnvironmentSettingsProvider environmentSettingsProvider) {
    instance.environmentSettingsProvider = environmentSettingsProvider;
  }

  public static void injectNetworkStatusProvider(SettingsFragment instance,
      NetworkStatusProvider networkStatusProvider) {
    instance.networkStatusProvider = networkStatusProvider;
  }

  /**
   * Holds the shared preferences provider as it is given; this setter does not open or read any
   * preferences itself.
   */
  public static void injectSharedPreferencesProvider(SettingsFragment instance,
      SharedPreferencesProvider sharedPreferencesProvider) {
    instance.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * The use-case fields are named after their action (isAccountCancellable, hasPendingItems)
   * rather than their type. The setter and field names therefore drop the UseCase suffix, while
   * the parameter type keeps it.
   */
  public static void injectIsAccountCancellable(SettingsFragment instance,
      IsAccountCancellableUseCase isAccountCancellable) {
    instance.isAccountCancellable = isAccountCancellable;
  }

  /**
   * As with the other setters, passing null stores null, and a later call replaces the earlier use
   * case.
   */
  public static void injectHasPendingItems(SettingsFragment instance,
      HasPendingItemsUseCase hasPendingItems) {
    instance.hasPendingItems = hasPendingItems;
  }
}
