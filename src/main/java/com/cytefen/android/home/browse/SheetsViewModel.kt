/*
 * Supplies the browse list of all home items. It passes its collaborators to HomeViewModelBase and
 * builds its own results stream from the home repository. Repository items arrive as a flow sorted
 * by display name ascending and filtered to the user-filterable options plus folders. Each
 * emission is converted to HomeViewModelItem objects inside a Firebase trace and exposed as
 * LiveData. Instances come from Factory, which takes a SavedStateHandle.
 */
package com.cytefen.android.home.browse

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
import com.cytefen.android.home.common.plusFolders
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import kotlinx.coroutines.flow.map

/**
 * Every dependency except the SavedStateHandle and the options factory goes straight to the base
 * class. The factory is reduced to a single options use case by calling create(false).
 */
class SheetsViewModel(
    savedStateHandle: SavedStateHandle,
    homeRepository: HomeRepository,
    metricsProvider: MetricsProvider,
    workAppMetricReporter: WorkAppMetricReporter,
    recentsRepository: RecentsRepository,
    formsRepository: FormsRepository,
    isDeviceOnline: IsDeviceOnlineUseCase,
    isOfflineEnabledUseCase: IsOfflineEnabledUseCase,
    makeItemAvailableOfflineUseCase: MakeItemAvailableOfflineUseCase,
    adminsHaveOwnerPermissionsUseCase: AdminsHaveOwnerPermissionsUseCase,
    environmentSettingsProvider: EnvironmentSettingsProvider,
    getDraftUpdatedAtTimestampUseCase: GetDraftUpdatedAtTimestampUseCase,
    isUserFreeOrCancelledUseCase: IsUserFreeOrCancelledUseCase,
    getCytefenItemHomeOptionsUseCaseFactory: GetCytefenItemHomeOptionsUseCase.Factory
) : HomeViewModelBase(
    homeRepository,
    metricsProvider,
    workAppMetricReporter,
    recentsRepository,
    formsRepository,
    isDeviceOnline,
    isOfflineEnabledUseCase,
    makeItemAvailableOfflineUseCase,
    adminsHaveOwnerPermissionsUseCase,
    environmentSettingsProvider,
    getDraftUpdatedAtTimestampUseCase,
    isUserFreeOrCancelledUseCase,
    getCytefenItemHomeOptionsUseCaseFactory.create(false)
) {

    /**
     * Callers provide only the SavedStateHandle, so an implementation has to supply the remaining
     * constructor dependencies itself.
     */
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): SheetsViewModel
    }

    /**
     * It is the same for every instance: the all-items container id, set from a constant and not
     * from any saved state.
     */
    val containerItemId = CytefenItemId.HOME_ALL_ITEMS

    // Conversion of repository items to view model items is traced for performance metrics.
    override val resultsLiveData: LiveData<List<HomeViewModelItem>> =
        homeRepository.getItemsFlow(
            HomeRepository.Sort.DISPLAY_NAME_ASC,
            USER_FILTERABLE_OPTIONS.plusFolders()
        ).map {
            // The trace starts just before conversion and stops only after
            // toHomeViewModelItemObjects returns. The measured span therefore covers converting
            // one emission, not the repository query that produced it.
            FirebaseReporter.startTrace(UILabel.HOME_SHEETS_REPO_ITEMS_TO_HOME_ITEMS)
            // also hands the converted list on unchanged, so downstream receives exactly the
            // conversion result. asLiveData then collects the flow only while the LiveData has
            // active observers.
            it.toHomeViewModelItemObjects().also {
                FirebaseReporter.stopTrace(UILabel.HOME_SHEETS_REPO_ITEMS_TO_HOME_ITEMS)
            }
        }.asLiveData()
}
