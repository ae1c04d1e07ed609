/*
 * Assembles FavoritesViewModel instances that need a caller-supplied SavedStateHandle alongside
 * thirteen graph-supplied dependencies. The constructor only stores a Provider for each
 * dependency. get(SavedStateHandle) resolves every provider at call time and passes the results,
 * with the handle, to newInstance, which calls the FavoritesViewModel constructor. create is a
 * static alternative to the constructor, and FavoritesViewModel_Factory_Impl wraps an instance so
 * callers can work through the FavoritesViewModel.Factory interface.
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

/**
 * Unlike a Factory<T>, this class's get takes an argument, so it cannot serve as a plain Provider.
 * FavoritesViewModel_Factory_Impl adapts it to FavoritesViewModel.Factory instead.
 */
public final class FavoritesViewModel_Factory {
  /**
   * Every dependency is held as a Provider, not an instance, so nothing is created until get runs.
   * Whether repeated calls share an object depends on how each binding is scoped.
   */
  public final Provider<HomeRepository> homeRepositoryProvider;

  /**
   * Although it lacks the Provider suffix of its neighbours, this field holds a
   * Provider<MetricsProvider> and is resolved on each get like the rest.
   */
  public final Provider<MetricsProvider> metricsProvider;

  public final Provider<WorkAppMetricReporter> workAppMetricReporterProvider;

  public final Provider<RecentsRepository> recentsRepositoryProvider;

  public final Provider<FormsRepository> formsRepositoryProvider;

  public final Provider<IsDeviceOnlineUseCase> isDeviceOnlineUseCaseProvider;

  public final Provider<IsOfflineEnabledUseCase> isOfflineEnabledUseCaseProvider;

  public final Provider<MakeItemAvailableOfflineUseCase> makeItemAvailableOfflineUseCaseProvider;

  public final Provider<AdminsHaveOwnerPermissionsUseCase> adminsHaveOwnerPermissionsUseCaseProvider;

  /**
   * This is also a Provider, here of an EnvironmentSettingsProvider; the name mirrors the wrapped
   * type, not the wrapper.
   */
  public final Provider<EnvironmentSettingsProvider> environmentSettingsProvider;

  public final Provider<GetDraftUpdatedAtTimestampUseCase> getDraftUpdatedAtTimestampUseCaseProvider;

  public final Provider<IsUserFreeOrCancelledUseCase> isUserFreeOrCancelledUseCaseProvider;

  /**
   * Supplies a factory type, so the view model receives the
   * GetCytefenItemHomeOptionsUseCase.Factory object itself, not a use case built in advance.
   */
  public final Provider<GetCytefenItemHomeOptionsUseCase.Factory> getCytefenItemHomeOptionsUseCaseFactoryProvider;

  /**
   * Only stores the providers; no provider is called and no dependency is resolved while the
   * factory is being built.
   */
  public FavoritesViewModel_Factory(Provider<HomeRepository> homeRepositoryProvider,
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
   * Resolves all thirteen providers in field order on each call and builds a new
   * FavoritesViewModel. Two calls, even with the same handle, therefore give two distinct view
   * models. savedStateHandle is passed through unchanged, null included.
   */
  public FavoritesViewModel get(SavedStateHandle savedStateHandle) {
    return newInstance(savedStateHandle, homeRepositoryProvider.get(), metricsProvider.get(), workAppMetricReporterProvider.get(), recentsRepositoryProvider.get(), formsRepositoryProvider.get(), isDeviceOnlineUseCaseProvider.get(), isOfflineEnabledUseCaseProvider.get(), makeItemAvailableOfflineUseCaseProvider.get(), adminsHaveOwnerPermissionsUseCaseProvider.get(), environmentSettingsProvider.get(), getDraftUpdatedAtTimestampUseCaseProvider.get(), isUserFreeOrCancelledUseCaseProvider.get(), getCytefenItemHomeOptionsUseCaseFactoryProvider.get());
  }

  /**
   * Static counterpart of the constructor. It takes the providers in the same order and returns a
   * fresh factory on each call.
   */
  public static FavoritesViewModel_Factory create(Provider<HomeRepository> homeRepositoryProvider,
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
    return new FavoritesViewModel_Factory(homeRepositoryProvider, metricsProvider, workAppMetricReporterProvider, recentsRepositoryProvider, formsRepositoryProvider, isDeviceOnlineUseCaseProvider, isOfflineEnabledUseCaseProvider, makeItemAvailableOfflineUseCaseProvider, adminsHaveOwnerPermissionsUseCaseProvider, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCaseProvider, isUserFreeOrCancelledUseCaseProvider, getCytefenItemHomeOptionsUseCaseFactoryProvider);
  }

  /**
   * Builds the view model from values already in hand, with no provider involved. savedStateHandle
   * comes first, followed by the dependencies in the order the FavoritesViewModel constructor
   * expects.
   */
  public static FavoritesViewModel newInstance(SavedStateHandle savedStateHandle,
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
    return new FavoritesViewModel(savedStateHandle, homeRepository, metricsProvider, workAppMetricReporter, recentsRepository, formsRepository, isDeviceOnlineUseCase, isOfflineEnabledUseCase, makeItemAvailableOfflineUseCase, adminsHaveOwnerPermissionsUseCase, environmentSettingsProvider, getDraftUpdatedAtTimestampUseCase, isUserFreeOrCancelledUseCase, getCytefenItemHomeOptionsUseCaseFactory);
  }
}
