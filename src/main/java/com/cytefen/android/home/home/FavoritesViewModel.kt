/*
 * View model for the favorites list on the home screen. It hands its dependencies to
 * HomeViewModelBase and exposes the favorites as LiveData. The repository's favorites flow is
 * sorted by ascending display name and filtered by the user-filterable options plus folders and
 * workspaces. FavoritesItemsFlow then converts each list through this view model's conversion
 * extension, and asLiveData turns the result into the published list.
 */
package com.cytefen.android.home.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData

import com.cytefen.android.domain.device.IsDeviceOnlineUseCase
import com.cytefen.android.domain.form.GetDraftUpdatedAtTimestampUseCase
import com.cytefen.android.domain.home.AdminsHaveOwnerPermissionsUseCase
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase
import com.cytefen.android.domain.home.IsUserFreeOrCancelledUseCase
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.common.HomeViewModelBase
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.common.USER_FILTERABLE_OPTIONS
import com.cytefen.android.home.common.plusFoldersAndWorkspaces
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository

/**
 * Every dependency except savedStateHandle and the options factory goes to the base class
 * unchanged; the options use case is built through its factory with true.
 */
class FavoritesViewModel(
    savedStateHandle: SavedStateHandle,
    homeRepository: HomeRepository,
    metricsProvider: MetricsProvider,
    workAppMetricReporter: WorkAppMetricReporter,
    recentsRepository: RecentsRepository,
    formsRepository: FormsRepository,
    isDeviceOnlineUseCase: IsDeviceOnlineUseCase,
    isOfflineEnabledUseCase: IsOfflineEnabledUseCase,
    makeItemAvailableOfflineUseCase: MakeItemAvailableOfflineUseCase,
    adminsHaveOwnerPermissionsUseCase: AdminsHaveOwnerPermissionsUseCase,
    environmentSettingsProvider: EnvironmentSettingsProvider,
    getDraftUpdatedAtTimestampUseCase: GetDraftUpdatedAtTimestampUseCase,
    isUserFreeOrCancelledUseCase: IsUserFreeOrCancelledUseCase,
    getCytefenItemHomeOptionsUseCaseFactory: GetCytefenItemHomeOptionsUseCase.Factory
): HomeViewModelBase(
    homeRepository,
    metricsProvider,
    workAppMetricReporter,
    recentsRepository,
    formsRepository,
    isDeviceOnlineUseCase,
    isOfflineEnabledUseCase,
    makeItemAvailableOfflineUseCase,
    adminsHaveOwnerPermissionsUseCase,
    environmentSettingsProvider,
    getDraftUpdatedAtTimestampUseCase,
    isUserFreeOrCancelledUseCase,
    getCytefenItemHomeOptionsUseCaseFactory.create(true)
) {

    /**
     * Fixed container identifier, public so that callers can read which container this view model
     * shows.
     */
    val containerItemId = CytefenItemId.FAVORITES

    /**
     * Built during construction, so it passes this before the subclass has finished initializing.
     * asLiveData collects the flow only while the LiveData has an active observer, and stops after
     * its default timeout once the last observer leaves. List's covariance lets a
     * List<HomeViewModelItem.Object> stand as a List<HomeViewModelItem>.
     */
    override val resultsLiveData: LiveData<List<HomeViewModelItem>> = FavoritesItemsFlow(
        homeRepository.getFavoritesFlow(
            HomeRepository.Sort.DISPLAY_NAME_ASC,
            USER_FILTERABLE_OPTIONS.plusFoldersAndWorkspaces()
        ),
        this
    ).asLiveData()

    /**
     * Creates a view model from only a SavedStateHandle, so an implementation has to supply the
     * other constructor dependencies itself.
     */
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): FavoritesViewModel
    }
}
