/*
 * Supplies the home browse list of workspaces and turns a tapped workspace into an item that can
 * be opened. The repository's workspace flow, sorted by display name ascending, is mapped to home
 * list objects and exposed as LiveData. When a workspace is selected, it is returned as is if it
 * has a permalink. Otherwise its collections are looked up and the first one is returned in its
 * place. Instances come from the assisted Factory, which passes in the SavedStateHandle while the
 * other dependencies are injected.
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
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.common.HomeViewModelBase
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.common.toHomeViewModelItemObject
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.android.repositories.solutions.SolutionsRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Only solutionsRepository is kept as a property here; the other dependencies go straight to
 * HomeViewModelBase, along with an options use case built from its factory with the argument
 * false.
 */
class WorkspacesViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle,
    homeRepository: HomeRepository,
    private val solutionsRepository: SolutionsRepository,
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
    getCytefenItemHomeOptionsUseCaseFactory: GetCytefenItemHomeOptionsUseCase.Factory,
    ) : HomeViewModelBase(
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
    getCytefenItemHomeOptionsUseCaseFactory.create(
            false,
        )
) {
    val containerItemId = CytefenItemId.WORKSPACES

    /**
     * mapNotNull drops any item whose conversion yields null, so the list can be shorter than the
     * repository's result; asLiveData collects the flow only while the LiveData is observed.
     */
    override val resultsLiveData: LiveData<List<HomeViewModelItem>> = homeRepository.getWorkspacesFlow(HomeRepository.Sort.DISPLAY_NAME_ASC)
        .map { items -> items.mapNotNull { item -> item.toHomeViewModelItemObject() } }
        .asLiveData()

    /**
     * Suspends until the collections flow emits when a lookup is needed; the result is the
     * selected item, a substitute collection item, or null.
     */
    suspend fun onWorkspaceSelected(selectedItem: HomeViewModelItem.Object): HomeViewModelItem.Object? {
        // Precondition: callers may pass only workspace items, and anything else fails with an
        // exception here.
        if (selectedItem.cytefenItemId.itemType != CytefenItemType.WORKSPACE) {
            throw RuntimeException("Expected a workspace item")
        }

        if (selectedItem.cytefenItemId.itemType == CytefenItemType.WORKSPACE &&
            selectedItem.permalink == null
        ) {
            // firstOrNull reads a single emission, so this is a one-time snapshot of the
            // workspace's collections rather than an ongoing observation.
            val collectionItems = solutionsRepository.getWorkspaceCollectionsFlow(
                selectedItem.cytefenItemId.stringId
            ).firstOrNull()

            // For example, collections [A, B] resolve to A, while no emission or an empty list
            // gives null.
            return collectionItems?.firstOrNull()?.toHomeViewModelItemObject()
        }
        return selectedItem
    }

    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): WorkspacesViewModel
    }
}
