/*
 * Builds SubfolderViewModel objects from two values given per call, a SavedStateHandle and the
 * parent folder as a HomeViewModelItem.Object, together with fourteen dependencies held as
 * providers. The set matches SheetsViewModel_Factory's, plus a SolutionsRepository placed second.
 * Constructing the factory, directly or via create, resolves nothing. Each get call queries every
 * provider in field order and hands newInstance the two per-call values first, then the fourteen
 * results; newInstance invokes the SubfolderViewModel constructor. SubfolderViewModel_Factory_Impl
 * wraps this class so callers pass only the two per-call values.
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
import com.cytefen.android.home.common.HomeViewModelItem;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;
import com.cytefen.android.repositories.solutions.SolutionsRepository;

import dagger.internal.Provider;

public final class SubfolderViewModel_Factory {
  /**
   * Fields hold providers rather than dependencies, so each value is fetched at get time, and a
   * provider that builds a new object per call gives each view model its own.
   */
  public final Provider<HomeRepository> homeRepositoryProvider;

  /**
   * The one provider absent from SheetsViewModel_Factory; its value goes right after the home
   * repository in both get and newInstance.
   */
  public final Provider<SolutionsRepository> solutionsRepositoryProvider;

  /**
   * Named like the type it supplies, but it is a Provider of MetricsProvider; calling get on it
   * returns the MetricsProvider.
   */
  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<WorkAppMetricReporter> workAppMetricReporterProvider;

  public final Provider<RecentsRepository> recentsRepositoryProvider;

  public final Provider<FormsRepository> formsRepositoryProvider;

  /**
   * Unlike SheetsViewModel_Factory's isDeviceOnlineProvider, this name keeps UseCase, so the same
   * dependency goes by two field names across the two factories.
   */
  public final Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider;

  public final Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

  public final Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

  public final Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider;

  /**
   * Also a Provider that wraps an EnvironmentSettingsProvider, whatever its name suggests.
   */
  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider;

  public final Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider;

  /**
   * Yields a GetCytefenItemHomeOptionsUseCase.Factory, not a use case, so no use case is created
   * by this class.
   */
  public final Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider;

  /**
   * With fourteen parameters of distinct Provider types, an argument put in the wrong slot fails
   * to compile. Null providers are stored without a check and fail only once get calls them.
   */
  public SubfolderViewModel_Factory(Provider<HomeRepository> homeRepositoryProvider,
      Provider<SolutionsRepository> solutionsRepositoryProvider,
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
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.solutionsRepositoryProvider = solutionsRepositoryProvider;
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
   * Arguments are evaluated left to right, so homeRepositoryProvider runs first and
   * getCytefenItemHomeOptionsUseCaseFactoryProvider last. If one throws, later providers are not
   * called and no view model is made. For example, calling get twice with two different
   * parentFolderItem values gives two distinct SubfolderViewModel objects that differ in handle
   * and parent, while the rest comes from the providers at each moment.
   */
  public SubfolderViewModel get(SavedStateHandle savedStateHandle, HomeViewModelItem.Object parentFolderItem) {
    return newInstance(savedStateHandle, parentFolderItem, homeRepositoryProvider.get(), solutionsRepositoryProvider.get(), metricsProvider.get(), workAppMetricReporterProvider.get(), recentsRepositoryProvider.get(), formsRepositoryProvider.get(), isDeviceOnlineUseCaseProvider.get(), isOfflineEnabledUseCaseProvider.get(), makeItemAvailableOfflineUseCaseProvider.get(), adminsHaveOwnerPermissionsUseCaseProvider.get(), environmentSettingsProvider.get(), getDraftUpdatedAtTimestampUseCaseProvider.get(), isUserFreeOrCancelledUseCaseProvider.get(), getCytefenItemHomeOptionsUseCaseFactoryProvider.get());
  }

  /**
   * Does what the constructor does and calls no provider, so the factory can be built before any
   * dependency is ready.
   */
  public static SubfolderViewModel_Factory create(
      Provider<HomeRepository> homeRepositoryProvider,
      Provider<SolutionsRepository> solutionsRepositoryProvider,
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
    return new SubfolderViewModel_Factory(homeRepositoryProvider, solutionsRepositoryProvider, metricsProvider, workAppMetricReporterProvider, recentsRepositoryProvider, formsRepositoryProvider, isDeviceOnlineUseCaseProvider, isOfflineEnabledUseCaseProvider, makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, getCytefenItemHomeOptionsUseCaseFactoryProvider);
  }

  /**
   * Static entry that skips the providers: it forwards its sixteen arguments in the given order to
   * the SubfolderViewModel constructor, with no null checks, so callers can pass instances they
   * already hold.
   */
  public static SubfolderViewModel newInstance(SavedStateHandle savedStateHandle,
      HomeViewModelItem.Object parentFolderItem, HomeRepository homeRepository,
      SolutionsRepository solutionsRepository, MetricsProvider metricsProvider,
      WorkAppMetricReporter workAppMetricReporter, RecentsRepository recentsRepository,
      FormsRepository formsRepository, IsDeviceOnlineUseCase isDeviceOnlineUseCase,
      IsOfflineEnabledUseCase isOfflineEnabledUseCase,
      MakeItemAvailableOfflineUseCase makeItemAvailableOfflineUseCase,
      AdminsHaveOwnerPermissionsUseCase adminsHaveOwnerPermissionsUseCase,
      EnvironmentSettingsProvider environmentSettingsProvider,
      GetDraftUpdatedAtTimestampUseCase getDraftUpdatedAtTimestampUseCase,
      IsUserFreeOrCancelledUseCase isUserFreeOrCancelledUseCase,
      GetCytefenItemHomeOptionsUseCase.Factory getCytefenItemHomeOptionsUseCaseFactory) {
    return new SubfolderViewModel(savedStateHandle, parentFolderItem, homeRepository, solutionsRepository, metricsProvider, workAppMetricReporter, recentsRepository, formsRepository, isDeviceOnlineUseCase, isOfflineEnabledUseCase, makeItemAvailableOfflineUseCase, adminsHaveOwnerPermissionsUseCase, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCase, isUserFreeOrCancelledUseCase, getCytefenItemHomeOptionsUseCaseFactory);
  }
}
