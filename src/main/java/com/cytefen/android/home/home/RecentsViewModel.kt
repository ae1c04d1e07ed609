/*
 * Turns the recents repository's stream of recently accessed items into a sectioned list for the
 * home screen's recents view. Each emission of `recentsFlow` is paired with draft timestamps
 * fetched for the same item ids. `computeItems` then sorts the items into "today", "this week" and
 * "older" groups, putting a header before each non-empty group. The result is exposed as LiveData
 * to the shared home base class. `hideAction` removes an item from the recents repository.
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
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeViewModelBase
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.common.toHomeViewModelItemObject
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.map

/**
 * The primary constructor takes the clock as a function so that `computeItems` compares access
 * times against whatever time source the caller supplies. The home-options use case is built from
 * the factory with `true` before being handed to the base class.
 */
class RecentsViewModel(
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
    getCytefenItemHomeOptionsUseCaseFactory: GetCytefenItemHomeOptionsUseCase.Factory,
    private val getCurrentTime: () -> Long
) : HomeViewModelBase(
    homeRepository = homeRepository,
    metricsProvider = metricsProvider,
    workAppMetricReporter = workAppMetricReporter,
    recentsRepository = recentsRepository,
    formsRepository = formsRepository,
    isDeviceOnline = isDeviceOnlineUseCase,
    isOfflineEnabledUseCase = isOfflineEnabledUseCase,
    makeItemAvailableOfflineUseCase = makeItemAvailableOfflineUseCase,
    adminsHaveOwnerPermissionsUseCase = adminsHaveOwnerPermissionsUseCase,
    environmentSettingsProvider = environmentSettingsProvider,
    getDraftUpdatedAtTimestampUseCase = getDraftUpdatedAtTimestampUseCase,
    isUserFreeOrCancelledUseCase = isUserFreeOrCancelledUseCase,
    getCytefenItemHomeOptionsUseCase = getCytefenItemHomeOptionsUseCaseFactory.create(true)
) {

    // Secondary constructor for normal use; it fills in the clock with
    // `System.currentTimeMillis()`.
    constructor(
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
    ) : this(
        savedStateHandle,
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
        getCytefenItemHomeOptionsUseCaseFactory,
        { System.currentTimeMillis() }
    )

    val containerItemId = CytefenItemId.RECENTS

    // Each list emitted by `recentsFlow` is mapped once into home items. `asLiveData` collects the
    // flow only while the LiveData has active observers.
    override val resultsLiveData: LiveData<List<HomeViewModelItem>> = recentsRepository.recentsFlow
        .map { items ->
            FirebaseReporter.startTrace(UILabel.RECENTS_REPO_ITEMS_TO_HOME_ITEMS)

            // Draft timestamps are looked up for every item's id in one call. `computeItems` then
            // reads this map by `itemId.stringId`; an id missing from the map gives a null value
            // for that item.
            val draftCountMap = getDraftUpdatedAtTimestampUseCase(items.map { it.itemId })
            // The trace started above is stopped in `also`, after `computeItems` has built the
            // list, so the trace covers the draft lookup and the grouping.
            items
                .computeItems(draftCountMap)
                .also { FirebaseReporter.stopTrace(UILabel.RECENTS_REPO_ITEMS_TO_HOME_ITEMS) }
        }.asLiveData()

    /**
     * Remove this cytefenItemId from recents.
     */
    override suspend fun hideAction(item: HomeViewModelItem.Object) {
        // Only the repository entry is removed here; this method does not edit the displayed list
        // itself.
        recentsRepository.remove(item.cytefenItemId)
    }

    // Sorts items into three groups by how `accessedTimestamp` compares with two cutoffs. The
    // order within each group follows the input order. Example with now = 1,000,000,000 ms: the
    // one-day cutoff is 913,600,000 and the seven-day cutoff is 395,200,000. An item at
    // 950,000,000 goes to today, one at 500,000,000 to this week, and one at 300,000,000 to older.
    // A timestamp exactly equal to either cutoff lands in this week. An empty input returns an
    // empty list.
    fun List<RecentsRepository.RecentsItem>.computeItems(mapOfDraftForms: Map<String, Long?>): List<HomeViewModelItem> {
        // The clock is read once, so every item in this pass is compared against the same instant.
        val currentTimeMillis = getCurrentTime()
        val yesterday = currentTimeMillis - TimeUnit.DAYS.toMillis(oneDay)
        val lastWeek = currentTimeMillis - TimeUnit.DAYS.toMillis(sevenDays)
        val today: MutableList<HomeViewModelItem.Object> = mutableListOf()
        val thisWeek: MutableList<HomeViewModelItem.Object> = mutableListOf()
        val older: MutableList<HomeViewModelItem.Object> = mutableListOf()

        forEach {
            val draftCount = mapOfDraftForms[it.itemId.stringId]
            when {
                it.accessedTimestamp > yesterday -> today.add(it.toHomeViewModelItemObject(draftCount))
                it.accessedTimestamp < lastWeek -> older.add(it.toHomeViewModelItemObject(draftCount))
                else -> thisWeek.add(it.toHomeViewModelItemObject(draftCount))
            }
        }

        val resultList: MutableList<HomeViewModelItem> = mutableListOf()
        if (today.isNotEmpty()) {
            resultList.add(HomeViewModelItem.Header(R.string.home_recents_today))
            resultList.addAll(today)
        }
        if (thisWeek.isNotEmpty()) {
            resultList.add(HomeViewModelItem.Header(R.string.home_recents_this_week))
            resultList.addAll(thisWeek)
        }
        if (older.isNotEmpty()) {
            // The "older" header is added only when a group above it exists. If every item is
            // older, they appear as a plain list with no header at all.
            if (today.isNotEmpty() || thisWeek.isNotEmpty()) {
                resultList.add(HomeViewModelItem.Header(R.string.home_recents_older))
            }
            resultList.addAll(older)
        }
        return resultList
    }

    // Creates the view model from only a `SavedStateHandle`; whatever implements this supplies the
    // other dependencies.
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): RecentsViewModel
    }

    // Both values are counts of days, turned into milliseconds through `TimeUnit.DAYS`.
    private companion object {
        const val oneDay = 1L
        const val sevenDays = 7L
    }
}
