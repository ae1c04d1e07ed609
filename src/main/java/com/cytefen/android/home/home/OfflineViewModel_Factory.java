/*
 * Builds OfflineViewModel instances by pairing a SavedStateHandle given at creation time with
 * fourteen dependencies pulled from Dagger Provider objects. The providers are captured once,
 * through the constructor or the static create, and kept in final fields. Each call to get then
 * asks all fourteen providers for a value and hands them, with the handle, to newInstance, which
 * only calls the OfflineViewModel constructor. The handle is never stored here, so one factory can
 * serve many ViewModels, each with its own handle. OfflineViewModel_Factory_Impl wraps this class
 * to expose it through OfflineViewModel.Factory.
 */
package com.cytefen.android.home.home;

import androidx.lifecycle.SavedStateHandle;

import com.cytefen.android.domain.device.IsDeviceOnlineUseCase;
import com.cytefen.android.domain.form.GetDraftUpdatedAtTimestampUseCase;
import com.cytefen.android.domain.home.AdminsHaveOwnerPermissionsUseCase;
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase;
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase;
import com.cytefen.android.domain.home.IsUserFreeOrCancelledUseCase;
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.NetworkStatusProvider;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;

import dagger.internal.Provider;

public final class OfflineViewModel_Factory {
  /**
   * Each field holds a Provider rather than a resolved object, so a dependency is fetched only
   * when get runs, and fetched again on every later call. Whether those fetches share an instance
   * depends on how each provider is bound, not on this class.
   */
  public final Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider;

  public final Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

  public final Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

  public final Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider;

  public final Provider<FormsRepository> formsRepositoryProvider;

  public final Provider<HomeRepository> homeRepositoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<WorkAppMetricReporter> workAppMetricReporterProvider;

  /**
   * Unlike RecentsViewModel_Factory, this class also takes a NetworkStatusProvider. Its other
   * thirteen providers match that factory's in type, but they come in a different order.
   */
  public final Provider<NetworkStatusProvider> networkStatusProvider;

  public final Provider<RecentsRepository> recentsRepositoryProvider;

  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider;

  public final Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider;

  /**
   * The value passed on is GetCytefenItemHomeOptionsUseCase.Factory itself, not a built use case.
   */
  public final Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider;

  /**
   * Stores the providers without calling any of them, so building this factory does no dependency
   * work. A null provider is not checked here and would only show up as a NullPointerException
   * once get dereferences it.
   */
  public OfflineViewModel_Factory(Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider,
      Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider,
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<WorkAppMetricReporter> workAppMetricReporterProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider,
      Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider,
      Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider) {
    // The fields are final, so the set of providers is fixed for the factory's whole lifetime.
    this.isDeviceOnlineUseCaseProvider = isDeviceOnlineUseCaseProvider;
    this.isOfflineEnabledUseCaseProvider = isOfflineEnabledUseCaseProvider;
    this.makeItemAvailableOfflineUseCaseProvider = makeItemAvailableOfflineUseCaseProvider;
    this.adminsHaveOwnerPermissionsUseCaseProvider = adminsHaveOwnerPermissionsUseCaseProvider;
    this.formsRepositoryProvider = formsRepositoryProvider;
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.metricsProvider = metricsProvider;
    this.workAppMetricReporterProvider = workAppMetricReporterProvider;
    this.networkStatusProvider = networkStatusProvider;
    this.recentsRepositoryProvider = recentsRepositoryProvider;
    this.environmentSettingsProvider = environmentSettingsProvider;
    this.getDraftUpdatedAtTimestampUseCaseProvider = getDraftUpdatedAtTimestampUseCaseProvider;
    this.isUserFreeOrCancelledUseCaseProvider = isUserFreeOrCancelledUseCaseProvider;
    this.getCytefenItemHomeOptionsUseCaseFactoryProvider = getCytefenItemHomeOptionsUseCaseFactoryProvider;
  }

  /**
   * Creates a fresh OfflineViewModel for the given handle. The fourteen provider calls are
   * evaluated left to right in argument order, all before the constructor runs, so a provider that
   * throws aborts creation and no ViewModel is built.
   */
  public OfflineViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, isDeviceOnlineUseCaseProvider.get(), isOfflineEnabledUseCaseProvider.get(), makeItemAvailableOfflineUseCaseProvider.get(), adminsHaveOwnerPermissionsUseCaseProvider.get(), formsRepositoryProvider.get(), homeRepositoryProvider.get(), metricsProvider.get(), workAppMetricReporterProvider.get(), networkStatusProvider.get(), recentsRepositoryProvider.get(), environmentSettingsProvider.get(), getDraftUpdatedAtTimestampUseCaseProvider.get(), isUserFreeOrCancelledUseCaseProvider.get(), getCytefenItemHomeOptionsUseCaseFactoryProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same fourteen providers in the same order. It
   * adds no checks and no caching, and each call returns a new factory.
   */
  public static OfflineViewModel_Factory create(
      Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider,
      Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider,
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<WorkAppMetricReporter> workAppMetricReporterProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider,
      Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider,
      Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider) {
    return new OfflineViewModel_Factory(isDeviceOnlineUseCaseProvider, isOfflineEnabledUseCaseProvider, makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, formsRepositoryProvider, homeRepositoryProvider, metricsProvider, workAppMetricReporterProvider, networkStatusProvider, recentsRepositoryProvider, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, getCytefenItemHomeOptionsUseCaseFactoryProvider);
  }

  /**
   * Builds an OfflineViewModel from dependencies that are already resolved, with no providers
   * involved. Because get funnels through here, this is the single place where arguments are
   * mapped onto constructor parameters, and their order must follow OfflineViewModel's
   * constructor.
   */
  public static OfflineViewModel newInstance(SavedStateHandle savedStateHandle,
      IsDeviceOnlineUseCase isDeviceOnlineUseCase,
      IsOfflineEnabledUseCase isOfflineEnabledUseCase,
      MakeItemAvailableOfflineUseCase makeItemAvailableOfflineUseCase,
      AdminsHaveOwnerPermissionsUseCase adminsHaveOwnerPermissionsUseCase,
      FormsRepository formsRepository, HomeRepository homeRepository,
      MetricsProvider metricsProvider, WorkAppMetricReporter workAppMetricReporter,
      NetworkStatusProvider networkStatusProvider, RecentsRepository recentsRepository,
      EnvironmentSettingsProvider environmentSettingsProvider,
      GetDraftUpdatedAtTimestampUseCase getDraftUpdatedAtTimestampUseCase,
      IsUserFreeOrCancelledUseCase isUserFreeOrCancelledUseCase,
      GetCytefenItemHomeOptionsUseCase.Factory getCytefenItemHomeOptionsUseCaseFactory) {
    // The handle is passed first, ahead of the fourteen injected dependencies.
    return new OfflineViewModel(savedStateHandle, isDeviceOnlineUseCase, isOfflineEnabledUseCase, makeItemAvailableOfflineUseCase, adminsHaveOwnerPermissionsUseCase, formsRepository, homeRepository, metricsProvider, workAppMetricReporter, networkStatusProvider, recentsRepository, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCase, isUserFreeOrCancelledUseCase, getCytefenItemHomeOptionsUseCaseFactory);
  }
}
