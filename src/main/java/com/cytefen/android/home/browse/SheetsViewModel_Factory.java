/*
 * Builds SheetsViewModel objects by joining one value supplied per call, a SavedStateHandle, with
 * thirteen dependencies read from stored providers. The constructor and create only keep the
 * providers and resolve nothing. Each get call then asks every provider for a value, in field
 * order, and passes the handle first and those values after it to newInstance. newInstance calls
 * the SheetsViewModel constructor directly and can be used with dependencies already in hand.
 * SheetsViewModel_Factory_Impl wraps this class so callers need supply only the handle.
 */
package com.cytefen.android.home.browse;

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

public final class SheetsViewModel_Factory {
  /**
   * Each field keeps a provider, not the dependency, so the value is fetched only when get runs
   * and may differ between calls if the provider creates a new object each time.
   */
  public final Provider<HomeRepository> homeRepositoryProvider;

  /**
   * Despite its name this field holds a Provider of MetricsProvider; metricsProvider.get() in get
   * yields the MetricsProvider itself.
   */
  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<WorkAppMetricReporter> workAppMetricReporterProvider;

  public final Provider<RecentsRepository> recentsRepositoryProvider;

  public final Provider<FormsRepository> formsRepositoryProvider;

  /**
   * Supplies an IsDeviceOnlineUseCase, although its name omits UseCase.
   */
  public final Provider<IsDeviceOnlineUseCase> isDeviceOnlineProvider;

  public final Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

  public final Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

  public final Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider;

  /**
   * As with metricsProvider, the name is that of the supplied type: this is a Provider wrapping an
   * EnvironmentSettingsProvider.
   */
  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider;

  public final Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider;

  /**
   * Supplies GetCytefenItemHomeOptionsUseCase.Factory rather than the use case, so each get()
   * yields the factory object passed to the ViewModel.
   */
  public final Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider;

  /**
   * Every parameter has a distinct Provider type, so swapping two arguments at a call site fails
   * to compile instead of misrouting a dependency. No argument is checked for null, so a null
   * provider surfaces only when get calls it.
   */
  public SheetsViewModel_Factory(Provider<HomeRepository> homeRepositoryProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<WorkAppMetricReporter> workAppMetricReporterProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<IsDeviceOnlineUseCase> isDeviceOnlineProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider,
      Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider,
      Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider,
      Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider) {
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.metricsProvider = metricsProvider;
    this.workAppMetricReporterProvider = workAppMetricReporterProvider;
    this.recentsRepositoryProvider = recentsRepositoryProvider;
    this.formsRepositoryProvider = formsRepositoryProvider;
    this.isDeviceOnlineProvider = isDeviceOnlineProvider;
    this.isOfflineEnabledUseCaseProvider = isOfflineEnabledUseCaseProvider;
    this.makeItemAvailableOfflineUseCaseProvider = makeItemAvailableOfflineUseCaseProvider;
    this.adminsHaveOwnerPermissionsUseCaseProvider = adminsHaveOwnerPermissionsUseCaseProvider;
    this.environmentSettingsProvider = environmentSettingsProvider;
    this.getDraftUpdatedAtTimestampUseCaseProvider = getDraftUpdatedAtTimestampUseCaseProvider;
    this.isUserFreeOrCancelledUseCaseProvider = isUserFreeOrCancelledUseCaseProvider;
    this.getCytefenItemHomeOptionsUseCaseFactoryProvider = getCytefenItemHomeOptionsUseCaseFactoryProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are invoked in the order listed,
   * homeRepositoryProvider first. A provider that throws stops the build before any
   * SheetsViewModel exists. The handle is passed on unchanged with no check. For example, two get
   * calls with different handles produce two separate SheetsViewModel objects, each carrying its
   * own handle, while the other thirteen values come from whatever the providers return at that
   * moment.
   */
  public SheetsViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, homeRepositoryProvider.get(), metricsProvider.get(), workAppMetricReporterProvider.get(), recentsRepositoryProvider.get(), formsRepositoryProvider.get(), isDeviceOnlineProvider.get(), isOfflineEnabledUseCaseProvider.get(), makeItemAvailableOfflineUseCaseProvider.get(), adminsHaveOwnerPermissionsUseCaseProvider.get(), environmentSettingsProvider.get(), getDraftUpdatedAtTimestampUseCaseProvider.get(), isUserFreeOrCancelledUseCaseProvider.get(), getCytefenItemHomeOptionsUseCaseFactoryProvider.get());
  }

  /**
   * Equivalent to the constructor and likewise calls no provider, so building the factory does not
   * depend on any dependency being available yet.
   */
  public static SheetsViewModel_Factory create(
      Provider<HomeRepository> homeRepositoryProvider, Provider<MetricsProvider> metricsProvider,
      Provider<WorkAppMetricReporter> workAppMetricReporterProvider,
      Provider<RecentsRepository> recentsRepositoryProvider,
      Provider<FormsRepository> formsRepositoryProvider,
      Provider<IsDeviceOnlineUseCase> isDeviceOnlineProvider,
      Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider,
      Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider,
      Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider,
      Provider<EnvironmentSettingsProvider> environmentSettingsProvider,
      Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider,
      Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider,
      Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider) {
    return new SheetsViewModel_Factory(homeRepositoryProvider, metricsProvider, workAppMetricReporterProvider, recentsRepositoryProvider, formsRepositoryProvider, isDeviceOnlineProvider, isOfflineEnabledUseCaseProvider, makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, getCytefenItemHomeOptionsUseCaseFactoryProvider);
  }

  /**
   * Static, so it needs no factory instance: it passes its fourteen arguments straight to the
   * SheetsViewModel constructor in the same order, with no checks or defaults.
   */
  public static SheetsViewModel newInstance(SavedStateHandle savedStateHandle,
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
    return new SheetsViewModel(savedStateHandle, homeRepository, metricsProvider, workAppMetricReporter, recentsRepository, formsRepository, isDeviceOnlineUseCase, isOfflineEnabledUseCase, makeItemAvailableOfflineUseCase, adminsHaveOwnerPermissionsUseCase, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCase, isUserFreeOrCancelledUseCase, getCytefenItemHomeOptionsUseCaseFactory);
  }
}
