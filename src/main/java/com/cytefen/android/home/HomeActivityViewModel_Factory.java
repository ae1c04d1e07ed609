/*
 * Builds HomeActivityViewModel objects that need one value known only at creation time, the
 * SavedStateHandle, plus ten dependencies held as Dagger Providers. The caller passes the handle
 * to get, which resolves every Provider at that moment and hands all eleven values to newInstance.
 * create is the static entry used to build the factory itself. Because of the runtime argument, it
 * does not implement Factory; HomeActivityViewModel_Factory_Impl wraps it behind
 * HomeActivityViewModel.Factory.
 */
package com.cytefen.android.home;

import androidx.lifecycle.SavedStateHandle;

import com.cytefen.android.domain.home.IsOfflineEnabledUseCase;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.NetworkStatusProvider;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository;
import com.cytefen.android.repositories.dashboards.DashboardRepository;
import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.notifications.NotificationsRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;
import com.cytefen.android.repositories.workapps.WorkAppsRepository;

import dagger.internal.Provider;

public final class HomeActivityViewModel_Factory {
  /**
   * Each field holds a Provider rather than the object, so dependencies are looked up per view
   * model instead of once when the factory is built.
   */
  public final Provider<FormsRepository> formsRepositoryProvider;

  public final Provider<DashboardRepository> dashboardRepositoryProvider;

  public final Provider<HomeRepository> homeRepositoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<NetworkStatusProvider> networkStatusProvider;

  public final Provider<NotificationsRepository> notificationsRepositoryProvider;

  public final Provider<RecentsRepository> recentsRepositoryProvider;

  public final Provider<WorkAppsRepository> workAppsRepositoryProvider;

  public final Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider;

  public final Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

  /**
   * Only stores the ten providers; none of them is called until get.
   */
  public HomeActivityViewModel_Factory(Provider<FormsRepository> formsRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<NotificationsRepository> notificationsRepositoryProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<WorkAppsRepository> workAppsRepositoryProvider,
      Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider) {
    this.formsRepositoryProvider = formsRepositoryProvider;
    this.dashboardRepositoryProvider = dashboardRepositoryProvider;
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.metricsProvider = metricsProvider;
    this.networkStatusProvider = networkStatusProvider;
    this.notificationsRepositoryProvider = notificationsRepositoryProvider;
    this.recentsRepositoryProvider = recentsRepositoryProvider;
    this.workAppsRepositoryProvider = workAppsRepositoryProvider;
    this.asyncConversationsRepositoryProvider = asyncConversationsRepositoryProvider;
    this.isOfflineEnabledUseCaseProvider = isOfflineEnabledUseCaseProvider;
  }

  /**
   * Every call builds a new view model and queries all ten providers again, with the handle passed
   * first.
   */
  public HomeActivityViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, formsRepositoryProvider.get(), dashboardRepositoryProvider.get(), homeRepositoryProvider.get(), metricsProvider.get(), networkStatusProvider.get(), notificationsRepositoryProvider.get(), recentsRepositoryProvider.get(), workAppsRepositoryProvider.get(), asyncConversationsRepositoryProvider.get(), isOfflineEnabledUseCaseProvider.get());
  }

  /**
   * Static construction point that forwards its arguments to the constructor in the same order.
   */
  public static HomeActivityViewModel_Factory create(
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<NotificationsRepository> notificationsRepositoryProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<WorkAppsRepository> workAppsRepositoryProvider,
      Provider<AsyncConversationsRepository> asyncConversationsRepositoryProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider) {
    return new HomeActivityViewModel_Factory(formsRepositoryProvider, dashboardRepositoryProvider, homeRepositoryProvider, metricsProvider, networkStatusProvider, notificationsRepositoryProvider, recentsRepositoryProvider, workAppsRepositoryProvider, asyncConversationsRepositoryProvider, isOfflineEnabledUseCaseProvider);
  }

  /**
   * Calls the view model constructor directly with values that are already resolved, so no
   * Provider is involved.
   */
  public static HomeActivityViewModel newInstance(SavedStateHandle savedStateHandle,
      FormsRepository formsRepository, DashboardRepository dashboardRepository,
      HomeRepository homeRepository, MetricsProvider metricsProvider,
      NetworkStatusProvider networkStatusProvider,
      NotificationsRepository notificationsRepository, RecentsRepository recentsRepository,
      WorkAppsRepository workAppsRepository,
      AsyncConversationsRepository asyncConversationsRepository,
      IsOfflineEnabledUseCase isOfflineEnabledUseCase) {
    // This argument order is the contract with HomeActivityViewModel's constructor: the
    // SavedStateHandle, then the forms, dashboard, home, metrics, network status, notifications,
    // recents, work apps, conversations and offline-check dependencies.
    return new HomeActivityViewModel(savedStateHandle, formsRepository, dashboardRepository, homeRepository, metricsProvider, networkStatusProvider, notificationsRepository, recentsRepository, workAppsRepository, asyncConversationsRepository, isOfflineEnabledUseCase);
  }
}
