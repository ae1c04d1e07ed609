/*
 * Builds DashboardController objects that need both injected services and values known only at
 * call time, such as the session and saved state. The constructor or create sets the eight
 * Provider fields once. Each get call asks every provider for an instance and passes those, with
 * the caller's arguments, to newInstance, which calls the controller constructor. Argument order
 * matters: newInstance puts the session first, then the eight services, then the dashboard and the
 * other runtime values, to match the constructor's parameter list.
 */
package com.cytefen.android.activity.dashboard;

import android.os.Bundle;

import com.cytefen.android.domain.dashboards.ResolveDashboardViewModeUseCase;
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase;
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase;
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.model.Dashboard;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.home.HomeRepository;

import dagger.internal.Provider;

public final class DashboardController_Factory {
  /**
   * Providers are kept instead of instances, so dependencies are resolved on each get call and not
   * when the factory is built; whether two controllers share an object depends on how each
   * provider was bound.
   */
  public final Provider<SessionIntentProvider> sessionIntentProvider;

  public final Provider<HomeRepository> homeRepositoryProvider;

  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

  public final Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider;

  public final Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

  public final Provider<ResolveDashboardViewModeUseCase> resolveDashboardViewModeUseCaseProvider;

  public final Provider<MetricsProvider> metricsProvider;

  /**
   * No argument is checked for null here; a null provider only fails later, when get calls it.
   */
  public DashboardController_Factory(Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider,
      Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider,
      Provider<ResolveDashboardViewModeUseCase> resolveDashboardViewModeUseCaseProvider,
      Provider<MetricsProvider> metricsProvider) {
    this.sessionIntentProvider = sessionIntentProvider;
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.environmentSettingsProvider = environmentSettingsProvider;
    this.isOfflineEnabledUseCaseProvider = isOfflineEnabledUseCaseProvider;
    this.isDeviceOnlineUseCaseProvider = isDeviceOnlineUseCaseProvider;
    this.makeItemAvailableOfflineUseCaseProvider = makeItemAvailableOfflineUseCaseProvider;
    this.resolveDashboardViewModeUseCaseProvider = resolveDashboardViewModeUseCaseProvider;
    this.metricsProvider = metricsProvider;
  }

  public DashboardController get(Session session, Dashboard dashboard, Bundle savedInstanceState,
      DashboardController.Callback callback, boolean isFromSsoMfa, String authType,
      String workAppId) {
    // Java evaluates arguments left to right, so the providers are asked in field order,
    // sessionIntentProvider first and metricsProvider last. Example: get(s, d, null, cb, false, a,
    // w) becomes newInstance(s, the eight resolved services, d, null, cb, false, a, w).
    return newInstance(session, sessionIntentProvider.get(), homeRepositoryProvider.get(), environmentSettingsProvider.get(), isOfflineEnabledUseCaseProvider.get(), isDeviceOnlineUseCaseProvider.get(), makeItemAvailableOfflineUseCaseProvider.get(), resolveDashboardViewModeUseCaseProvider.get(), metricsProvider.get(), dashboard, savedInstanceState, callback, isFromSsoMfa, authType, workAppId);
  }

  /**
   * Static entry point that only wraps the constructor;
   * DashboardControllerFactory_Impl.createFactoryProvider takes the result as its delegate.
   */
  public static DashboardController_Factory create(
      Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider,
      Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider,
      Provider<ResolveDashboardViewModeUseCase> resolveDashboardViewModeUseCaseProvider,
      Provider<MetricsProvider> metricsProvider) {
    return new DashboardController_Factory(sessionIntentProvider, homeRepositoryProvider, environmentSettingsProvider, isOfflineEnabledUseCaseProvider, isDeviceOnlineUseCaseProvider, makeItemAvailableOfflineUseCaseProvider, resolveDashboardViewModeUseCaseProvider, metricsProvider);
  }

  /**
   * Lets a caller supply every dependency directly and skip the providers; the fifteen parameters
   * go to the DashboardController constructor in exactly this order.
   */
  public static DashboardController newInstance(Session session,
      SessionIntentProvider sessionIntentProvider, HomeRepository homeRepository,
      EnvironmentSettingsProvider environmentSettingsProvider,
      IsOfflineEnabledUseCase isOfflineEnabledUseCase,
      IsDeviceOnlineUseCase isDeviceOnlineUseCase,
      MakeItemAvailableOfflineUseCase makeItemAvailableOfflineUseCase,
      ResolveDashboardViewModeUseCase resolveDashboardViewModeUseCase,
      MetricsProvider metricsProvider, Dashboard dashboard, Bundle savedInstanceState,
      DashboardController.Callback callback, boolean isFromSsoMfa, String authType,
      String workAppId) {
    return new DashboardController(session, sessionIntentProvider, homeRepository, environmentSettingsProvider, isOfflineEnabledUseCase, isDeviceOnlineUseCase, makeItemAvailableOfflineUseCase, resolveDashboardViewModeUseCase, metricsProvider, dashboard, savedInstanceState, callback, isFromSsoMfa, authType, workAppId);
  }
}
