/*
 * Builds RecentsViewModel instances from a SavedStateHandle supplied per creation plus thirteen
 * dependencies held as Dagger Provider objects. The constructor or the static create captures the
 * providers once. Each call to get then resolves all of them and passes the results, with the
 * handle, to newInstance, which calls the RecentsViewModel constructor and nothing else. No handle
 * is kept between calls, so one factory can create any number of ViewModels with different
 * handles. RecentsViewModel_Factory_Impl exposes this class through RecentsViewModel.Factory.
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
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;

import dagger.internal.Provider;

public final class RecentsViewModel_Factory {
  /**
   * Providers are held unresolved, so no dependency is fetched until get runs, and every get
   * fetches all of them again. Whether repeated fetches yield the same object is decided by each
   * provider's binding.
   */
  public final Provider<HomeRepository> homeRepositoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<WorkAppMetricReporter> workAppMetricReporterProvider;

  public final Provider<RecentsRepository> recentsRepositoryProvider;

  /**
   * The thirteen provider types are the same as OfflineViewModel_Factory's minus
   * NetworkStatusProvider, but this class orders them differently, starting with the repositories.
   */
  public final Provider<FormsRepository> formsRepositoryProvider;

  public final Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider;

  public final Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

  public final Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

  public final Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider;

  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider;

  public final Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider;

  /**
   * This dependency is a factory type, so RecentsViewModel receives
   * GetCytefenItemHomeOptionsUseCase.Factory rather than a built use case.
   */
  public final Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider;

  /**
   * Only assigns fields and invokes no provider, so building this factory does no dependency work.
   * Nulls are not rejected here; a null provider would fail with a NullPointerException only when
   * get calls it.
   */
  public RecentsViewModel_Factory(Provider<HomeRepository> homeRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<WorkAppMetricReporter> workAppMetricReporterProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider,
      Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider,
      Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider,
      Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider) {
    // All fields are final, so the providers cannot be swapped after construction.
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.metricsProvider = metricsProvider;
    this.workAppMetricReporterProvider = workAppMetricReporterProvider;
    this.recentsRepositoryProvider = recentsRepositoryProvider;
    this.formsRepositoryProvider = formsRepositoryProvider;
    this.isDeviceOnlineUseCaseProvider = isDeviceOnlineUseCaseProvider;
    this.isOfflineEnabledUseCaseProvider = isOfflineEnabledUseCaseProvider;
    this.makeItemAvailableOfflineUseCaseProvider = makeItemAvailableOfflineUseCaseProvider;
    this.adminsHaveOwnerPermissionsUseCaseProvider = adminsHaveOwnerPermissionsUseCaseProvider;
    this.environmentSettingsProvider = environmentSettingsProvider;
    this.getDraftUpdatedAtTimestampUseCaseProvider = getDraftUpdatedAtTimestampUseCaseProvider;
    this.isUserFreeOrCancelledUseCaseProvider = isUserFreeOrCancelledUseCaseProvider;
    this.getCytefenItemHomeOptionsUseCaseFactoryProvider = getCytefenItemHomeOptionsUseCaseFactoryProvider;
  }

  /**
   * Returns a new RecentsViewModel on every call. The thirteen provider lookups are evaluated left
   * to right in argument order before the constructor is entered, so an exception from any
   * provider leaves no ViewModel created.
   */
  public RecentsViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, homeRepositoryProvider.get(), metricsProvider.get(), workAppMetricReporterProvider.get(), recentsRepositoryProvider.get(), formsRepositoryProvider.get(), isDeviceOnlineUseCaseProvider.get(), isOfflineEnabledUseCaseProvider.get(), makeItemAvailableOfflineUseCaseProvider.get(), adminsHaveOwnerPermissionsUseCaseProvider.get(), environmentSettingsProvider.get(), getDraftUpdatedAtTimestampUseCaseProvider.get(), isUserFreeOrCancelledUseCaseProvider.get(), getCytefenItemHomeOptionsUseCaseFactoryProvider.get());
  }

  /**
   * Same as calling the constructor with these thirteen providers in this order, with no
   * validation or reuse. Each call yields a distinct factory.
   */
  public static RecentsViewModel_Factory create(
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<WorkAppMetricReporter> workAppMetricReporterProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider,
      Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider,
      Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider,
      Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider) {
    return new RecentsViewModel_Factory(homeRepositoryProvider, metricsProvider, workAppMetricReporterProvider, recentsRepositoryProvider, formsRepositoryProvider, isDeviceOnlineUseCaseProvider, isOfflineEnabledUseCaseProvider, makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, getCytefenItemHomeOptionsUseCaseFactoryProvider);
  }

  /**
   * Constructs a RecentsViewModel from already resolved dependencies, bypassing the providers. get
   * routes through here, so this is the one place that maps arguments to constructor parameters,
   * and the parameter order must mirror RecentsViewModel's constructor.
   */
  public static RecentsViewModel newInstance(SavedStateHandle savedStateHandle,
      HomeRepository homeRepository, MetricsProvider metricsProvider,
      WorkAppMetricReporter workAppMetricReporter, RecentsRepository recentsRepository,
      FormsRepository formsRepository, IsDeviceOnlineUseCase isDeviceOnlineUseCase,
      IsOfflineEnabledUseCase isOfflineEnabledUseCase,
      MakeItemAvailableOfflineUseCase makeItemAvailableOfflineUseCase,
      AdminsHaveOwnerPermissionsUseCase adminsHaveOwnerPermissionsUseCase,
      EnvironmentSettingsProvider environmentSettingsProvider,
      GetDraftUpdatedAtTimestampUseCase getDraftUpdatedAtTimestampUseCase,
      IsUserFreeOrCancelledUseCase isUserFreeOrCancelledUseCase,
      GetCytefenItemHomeOptionsUseCase.Factory getCytefenItemHomeOptionsUseCaseFactory) {
    return new RecentsViewModel(savedStateHandle, homeRepository, metricsProvider, workAppMetricReporter, recentsRepository, formsRepository, isDeviceOnlineUseCase, isOfflineEnabledUseCase, makeItemAvailableOfflineUseCase, adminsHaveOwnerPermissionsUseCase, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCase, isUserFreeOrCancelledUseCase, getCytefenItemHomeOptionsUseCaseFactory);
  }
}
