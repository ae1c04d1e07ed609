/*
 * Builds WorkspacesViewModel objects by pairing a SavedStateHandle supplied when the view model is
 * requested with fourteen other dependencies that come from Dagger Provider objects. The
 * constructor, or the static create method, stores the fourteen providers. Each later get call
 * asks every provider for a value and hands those values, together with the handle, to
 * newInstance, which calls the WorkspacesViewModel constructor. Because the providers are asked
 * inside get rather than in the constructor, nothing is fetched until a view model is requested,
 * and every request fetches again. The argument order is the same across the constructor, create,
 * get and newInstance, and it matches the order the view model's constructor expects.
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
import com.cytefen.android.repositories.solutions.SolutionsRepository;

import dagger.internal.Provider;

/**
 * Holds no state besides the provider fields, so one instance can serve any number of get calls,
 * and each call yields a separate WorkspacesViewModel because newInstance always uses new.
 */
public final class WorkspacesViewModel_Factory {
  /**
   * The provider fields are set once in the constructor and, within this class, are read only in
   * get.
   */
  public final Provider<HomeRepository> homeRepositoryProvider;

  public final Provider<SolutionsRepository> solutionsRepositoryProvider;

  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<WorkAppMetricReporter> workAppMetricReporterProvider;

  public final Provider<RecentsRepository> recentsRepositoryProvider;

  public final Provider<FormsRepository> formsRepositoryProvider;

  public final Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider;

  public final Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

  public final Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

  public final Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider;

  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider;

  public final Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider;

  /**
   * Supplies a GetCytefenItemHomeOptionsUseCase.Factory object, not a
   * GetCytefenItemHomeOptionsUseCase, and get passes that object through unchanged as the last
   * constructor argument.
   */
  public final Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider;

  /**
   * Only stores the providers and calls none of them, with no null checks, so a null provider is
   * accepted here and fails with a NullPointerException only at the first get call.
   */
  public WorkspacesViewModel_Factory(Provider<HomeRepository> homeRepositoryProvider,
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
   * Resolves the fourteen providers left to right, as Java evaluates arguments, then delegates to
   * newInstance. The SavedStateHandle is the one argument not taken from a provider.
   */
  public WorkspacesViewModel get(SavedStateHandle stateHandle) {
    // Every parameter has a distinct type, so a reordered argument list fails to compile rather
    // than wiring the wrong object. A new dependency must be added at the same position here, in
    // the fields, the constructor, create and newInstance.
    return newInstance(stateHandle, homeRepositoryProvider.get(), solutionsRepositoryProvider.get(), metricsProvider.get(), workAppMetricReporterProvider.get(), recentsRepositoryProvider.get(), formsRepositoryProvider.get(), isDeviceOnlineUseCaseProvider.get(), isOfflineEnabledUseCaseProvider.get(), makeItemAvailableOfflineUseCaseProvider.get(), adminsHaveOwnerPermissionsUseCaseProvider.get(), environmentSettingsProvider.get(), getDraftUpdatedAtTimestampUseCaseProvider.get(), isUserFreeOrCancelledUseCaseProvider.get(), getCytefenItemHomeOptionsUseCaseFactoryProvider.get());
  }

  /**
   * Static entry point equivalent to calling the constructor, with no checks or caching, so two
   * calls return two independent factories that share the same provider objects.
   */
  public static WorkspacesViewModel_Factory create(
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
    return new WorkspacesViewModel_Factory(homeRepositoryProvider, solutionsRepositoryProvider, metricsProvider, workAppMetricReporterProvider, recentsRepositoryProvider, formsRepositoryProvider, isDeviceOnlineUseCaseProvider, isOfflineEnabledUseCaseProvider, makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, getCytefenItemHomeOptionsUseCaseFactoryProvider);
  }

  /**
   * Builds the view model from values that are already resolved and skips the providers entirely.
   * Since get funnels through here, a change to the WorkspacesViewModel constructor needs the call
   * below, this parameter list and the call in get updated together.
   */
  public static WorkspacesViewModel newInstance(SavedStateHandle stateHandle,
      HomeRepository homeRepository, SolutionsRepository solutionsRepository,
      MetricsProvider metricsProvider, WorkAppMetricReporter workAppMetricReporter,
      RecentsRepository recentsRepository, FormsRepository formsRepository,
      IsDeviceOnlineUseCase isDeviceOnlineUseCase,
      IsOfflineEnabledUseCase isOfflineEnabledUseCase,
      MakeItemAvailableOfflineUseCase makeItemAvailableOfflineUseCase,
      AdminsHaveOwnerPermissionsUseCase adminsHaveOwnerPermissionsUseCase,
      EnvironmentSettingsProvider environmentSettingsProvider,
      GetDraftUpdatedAtTimestampUseCase getDraftUpdatedAtTimestampUseCase,
      IsUserFreeOrCancelledUseCase isUserFreeOrCancelledUseCase,
      GetCytefenItemHomeOptionsUseCase.Factory getCytefenItemHomeOptionsUseCaseFactory) {
    // Passes stateHandle first, then the fourteen dependencies in the same order that get supplies
    // them.
    return new WorkspacesViewModel(stateHandle, homeRepository, solutionsRepository, metricsProvider, workAppMetricReporter, recentsRepository, formsRepository, isDeviceOnlineUseCase, isOfflineEnabledUseCase, makeItemAvailableOfflineUseCase, adminsHaveOwnerPermissionsUseCase, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCase, isUserFreeOrCancelledUseCase, getCytefenItemHomeOptionsUseCaseFactory);
  }
}
