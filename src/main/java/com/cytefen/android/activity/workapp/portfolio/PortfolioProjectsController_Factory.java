/*
 * Builds PortfolioProjectsController objects by combining two runtime arguments, the work app id
 * and a persona supplier, with six dependencies taken from injected providers. The providers are
 * stored at construction and read again on every get call, so whether a call sees a shared or a
 * new dependency depends on how each provider was bound. newInstance makes the actual constructor
 * call and can be used directly when all values are already at hand.
 */
package com.cytefen.android.activity.workapp.portfolio;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.repositories.workapps.WorkAppsRepository;

import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;

public final class PortfolioProjectsController_Factory {
  /**
   * The Boolean from this provider is unboxed into newInstance's boolean parameter, so a null
   * value would throw NullPointerException at that point.
   */
  public final Provider<Boolean> isPreviewProvider;

  public final Provider<Session> sessionProvider;

  public final Provider<WorkAppsRepository> workAppsRepositoryProvider;

  public final Provider<LocalSettingsRepository> localSettingsRepositoryProvider;

  public final Provider<SessionIntentProvider> sessionIntentProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public PortfolioProjectsController_Factory(Provider<Boolean> isPreviewProvider,
      Provider<Session> sessionProvider, Provider<WorkAppsRepository> workAppsRepositoryProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<MetricsProvider> metricsProvider) {
    this.isPreviewProvider = isPreviewProvider;
    this.sessionProvider = sessionProvider;
    this.workAppsRepositoryProvider = workAppsRepositoryProvider;
    this.localSettingsRepositoryProvider = localSettingsRepositoryProvider;
    this.sessionIntentProvider = sessionIntentProvider;
    this.metricsProvider = metricsProvider;
  }

  /**
   * Each call resolves every provider afresh in argument order and passes the caller's values
   * through unchanged; the persona supplier is handed on without being invoked here.
   */
  public PortfolioProjectsController get(String workAppId,
      Function0<WorkAppData.Persona> selectedPersona) {
    return newInstance(workAppId, isPreviewProvider.get(), sessionProvider.get(), workAppsRepositoryProvider.get(), localSettingsRepositoryProvider.get(), sessionIntentProvider.get(), metricsProvider.get(), selectedPersona);
  }

  public static PortfolioProjectsController_Factory create(
      Provider<Boolean> isPreviewProvider, Provider<Session> sessionProvider,
      Provider<WorkAppsRepository> workAppsRepositoryProvider,
      Provider<LocalSettingsRepository> localSettingsRepositoryProvider,
      Provider<SessionIntentProvider> sessionIntentProvider,
      Provider<MetricsProvider> metricsProvider) {
    return new PortfolioProjectsController_Factory(isPreviewProvider, sessionProvider, workAppsRepositoryProvider, localSettingsRepositoryProvider, sessionIntentProvider, metricsProvider);
  }

  /**
   * Parameter order must stay in step with the controller constructor: workAppId comes first,
   * selectedPersona last, and the six injected values sit between them.
   */
  public static PortfolioProjectsController newInstance(String workAppId, boolean isPreview,
      Session session, WorkAppsRepository workAppsRepository,
      LocalSettingsRepository localSettingsRepository, SessionIntentProvider sessionIntentProvider,
      MetricsProvider metricsProvider, Function0<WorkAppData.Persona> selectedPersona) {
    return new PortfolioProjectsController(workAppId, isPreview, session, workAppsRepository, localSettingsRepository, sessionIntentProvider, metricsProvider, selectedPersona);
  }
}
