/*
 * Sets each dependency DashboardActivity needs by writing straight into its fields, one static
 * method per field, so those fields must be visible from this package. Dagger's member injection
 * calls these methods with the instances it resolves. None of the methods checks for null, so a
 * null argument is simply stored, and calling a method again overwrites the earlier value. The
 * methods do not depend on each other, and nothing here needs them called in any particular order.
 */
package com.cytefen.android.activity.dashboard;

import com.cytefen.android.domain.dashboards.ResolveDashboardViewModeUseCase;
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase;
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;

/**
 * Holds no state; every member is a static setter that takes the activity as its first argument.
 */
public final class DashboardActivity_MembersInjector {
  public static void injectSessionIntentProvider(DashboardActivity instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectHomeRepository(DashboardActivity instance,
      HomeRepository homeRepository) {
    instance.homeRepository = homeRepository;
  }

  public static void injectEnvironmentSettingsProvider(DashboardActivity instance,
      EnvironmentSettingsProvider environmentSettingsProvider) {
    instance.environmentSettingsProvider = environmentSettingsProvider;
  }

  /**
   * The recents repository is set on the activity, but DashboardController_Factory takes no
   * provider for it, so the controller never receives it through that route.
   */
  public static void injectRecentsRepository(DashboardActivity instance,
      RecentsRepository recentsRepository) {
    instance.recentsRepository = recentsRepository;
  }

  public static void injectIsOfflineEnabledUseCase(DashboardActivity instance,
      IsOfflineEnabledUseCase isOfflineEnabledUseCase) {
    instance.isOfflineEnabledUseCase = isOfflineEnabledUseCase;
  }

  public static void injectIsDeviceOnlineUseCase(DashboardActivity instance,
      IsDeviceOnlineUseCase isDeviceOnlineUseCase) {
    instance.isDeviceOnlineUseCase = isDeviceOnlineUseCase;
  }

  public static void injectMakeItemAvailableOfflineUseCase(DashboardActivity instance,
      MakeItemAvailableOfflineUseCase makeItemAvailableOfflineUseCase) {
    instance.makeItemAvailableOfflineUseCase = makeItemAvailableOfflineUseCase;
  }

  public static void injectResolveDashboardViewModeUseCase(DashboardActivity instance,
      ResolveDashboardViewModeUseCase resolveDashboardViewModeUseCase) {
    instance.resolveDashboardViewModeUseCase = resolveDashboardViewModeUseCase;
  }

  /**
   * MetricsProvider is also one of the eight providers DashboardController_Factory resolves, so
   * the activity and the controllers it creates each get their metrics object from the same kind
   * of binding.
   */
  public static void injectMetricsProvider(DashboardActivity instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  /**
   * This method and the upgrade-screen one below give the activity factories rather than ready use
   * cases, and DashboardController_Factory passes neither factory on to the controller.
   */
  public static void injectGetEarliestDeprecationRuleUseCaseFactory(
      DashboardActivity instance,
      GetEarliestDeprecationRuleUseCaseFactory getEarliestDeprecationRuleUseCaseFactory) {
    instance.getEarliestDeprecationRuleUseCaseFactory = getEarliestDeprecationRuleUseCaseFactory;
  }

  public static void injectConditionallyDisplayUpgradeScreenUseCaseFactory(
      DashboardActivity instance,
      ConditionallyDisplayUpgradeScreenUseCaseFactory conditionallyDisplayUpgradeScreenUseCaseFactory) {
    instance.conditionallyDisplayUpgradeScreenUseCaseFactory = conditionallyDisplayUpgradeScreenUseCaseFactory;
  }
}
