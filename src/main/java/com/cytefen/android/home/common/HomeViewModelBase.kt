package com.cytefen.android.home.common

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase
import com.cytefen.android.domain.form.GetDraftUpdatedAtTimestampUseCase
import com.cytefen.android.domain.home.AdminsHaveOwnerPermissionsUseCase
import com.cytefen.android.domain.home.GetCytefenItemHomeOptionsUseCase
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase
import com.cytefen.android.domain.home.IsUserFreeOrCancelledUseCase
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase
import com.cytefen.android.framework.model.AuthZPermission
import com.cytefen.android.framework.model.PermissionLevel
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.R
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.TapWorkAppInRecentsEvent
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.repositories.forms.FormDraftData
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.android.repositories.solutions.SolutionsRepository
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn

/**
 * Shared base for home screen view models. Subclasses supply resultsLiveData. This class builds
 * bottom sheet models, checks template permissions and reports metrics, and it forwards item
 * actions to the repositories and use cases passed into the constructor. Most action methods are
 * suspend functions, so they must be called from a coroutine.
 */
@Suppress("TooManyFunctions")
abstract class HomeViewModelBase constructor(
    val homeRepository: HomeRepository,
    val metricsProvider: MetricsProvider,
    private val workAppMetricReporter: WorkAppMetricReporter,
    val recentsRepository: RecentsRepository,
    val formsRepository: FormsRepository,
    private val isDeviceOnline: IsDeviceOnlineUseCase,
    private val isOfflineEnabledUseCase: IsOfflineEnabledUseCase,
    private val makeItemAvailableOfflineUseCase: MakeItemAvailableOfflineUseCase,
    private val adminsHaveOwnerPermissionsUseCase: AdminsHaveOwnerPermissionsUseCase,
    private val environmentSettingsProvider: EnvironmentSettingsProvider,
    private val getDraftUpdatedAtTimestampUseCase: GetDraftUpdatedAtTimestampUseCase,
    private val isUserFreeOrCancelledUseCase: IsUserFreeOrCancelledUseCase,
    private val getCytefenItemHomeOptionsUseCase: GetCytefenItemHomeOptionsUseCase
) : ViewModel() {
    /**
     * Each subclass provides this list of home items for observers of this view model.
     */
    abstract val resultsLiveData: LiveData<List<HomeViewModelItem>>

    /**
     * Re-shares the repository's draft-saved events in viewModelScope. With WhileSubscribed, the
     * upstream is collected only while at least one subscriber is active. With the default replay
     * of zero, a collector that starts late misses events emitted before it subscribed.
     */
    val draftFormSavedFlow: SharedFlow<FormDraftData> = formsRepository.draftFormSavedFlow.shareIn(
        viewModelScope,
        SharingStarted.WhileSubscribed()
    )

    /**
     * Builds the sheet from three parts: icon, metadata and actions. The icon and the actions each
     * catch IllegalStateException, report it as a non-fatal and fall back to a default, so one
     * unsupported item type does not block the whole sheet. Other exceptions still propagate. A
     * null workspace passes null workspace details to the options use case.
     */
    fun getBottomSheetViewModel(
        context: Context,
        item: HomeViewModelItem.Object,
        workspace: HomeViewModelItem.Object?
    ): HomeBottomSheetViewModel {
        val title = item.title
        // Falls back to the sheet icon when no drawable matches the item
        val iconResource = try {
            getHomeDrawableId(item.cytefenItemId, favorite = item.favorite)
        } catch (ex: IllegalStateException) {
            metricsProvider.reportNonFatal(ex, "failed to get bottom sheet drawable")
            R.drawable.ic_sheet_ursa
        }
        val metadata = item.toBottomSheetMetadata(context)
        // An IllegalStateException thrown while converting the item or workspace details, or while
        // mapping the options, ends here. It yields an empty action list and is reported with the
        // item type name.
        val actions = try {
            val itemDetails = item.toHomeItemDetails()
            val workspaceDetails = workspace?.toHomeItemDetails()
            getCytefenItemHomeOptionsUseCase(itemDetails, workspaceDetails)
                .toHomeBottomSheetActions(item)
        } catch (ex: java.lang.IllegalStateException) {
            metricsProvider.reportNonFatal(ex, "bottom sheet actions not available for type %s",
                item.cytefenItemId.itemType.name)
            listOf<HomeBottomSheetAction>()
        }

        return HomeBottomSheetViewModel(title, iconResource,
            metadata, actions)
    }

    /**
     * Items with no workspace may always create templates. Otherwise the workspace is looked up,
     * and the result is true if its permission set contains CREATE_ITEMS or its level is ADMIN or
     * higher. For example, null permissions with level ADMIN gives true, while permissions lacking
     * CREATE_ITEMS with a level below ADMIN gives false. It throws if the workspace is missing or
     * if both fields are null.
     */
    suspend fun isTemplateCreationAllowed(item: HomeViewModelItem.Object): Boolean {
        if (item.workspaceItemId == null) return true
        val workspaceRepositoryItem = homeRepository.lookup(item.workspaceItemId)
        val workspaceHomeViewModel = workspaceRepositoryItem?.toHomeViewModelItemObject()
        val workspacePermissions = workspaceHomeViewModel?.permissionsWrapper
            ?: throw IllegalStateException("containing workspace not found in repository")

        // Stays null when the level is unknown, so that case can be told apart from a known level
        // below ADMIN.
        val isAdminPermissionLevel = workspacePermissions.permissionLevel
            ?.let { it >= PermissionLevel.ADMIN }
        val hasCreateItemsPermission = workspacePermissions.permissions
            ?.contains(AuthZPermission.CREATE_ITEMS)

        // The throw applies only when both checks are null. A false from one check does not block
        // a true from the other.
        return when {
            hasCreateItemsPermission == null &&
                isAdminPermissionLevel == null -> throw IllegalStateException(
                "neither workspace permissions nor permissionLevel were found in repository")
            hasCreateItemsPermission == true -> true
            isAdminPermissionLevel == true -> true
            else -> false
        }
    }

    /**
     * Makes up to three independent reports per tap. A launch UI action is sent when the item type
     * maps to one. An offline tap event is sent when the device is offline and the type's label is
     * in the allowed set. A work app log event is sent for WORKAPP items.
     */
    fun trackHomeItemClickMetrics(item: HomeViewModelItem.Object) {
        val uiAction = item.cytefenItemId.itemType.toLaunchMetricsAction()
        if (uiAction != null) {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(uiAction))
        }
        if (!isDeviceOnline()) {
            // A type with no metrics label yields null here, so nothing is reported for it
            // offline.
            item.cytefenItemId.itemType.toMetricsLabel()?.run {
                val validLabel = setOf(
                    Label.SHEET,
                    Label.SIGHT,
                    Label.WORKAPP,
                    Label.REPORT,
                    Label.FORM
                ).contains(this) // Labels other than the above are not reported
                takeIf { validLabel }
                    ?.let {
                        metricsProvider.reportEvent(
                            MetricsEvents.makeUIAction(
                                Action.HOME_ITEM_TAPPED_OFFLINE,
                                it
                            )
                        )
                    }
            }
        }
        if (item.cytefenItemId.itemType == CytefenItemType.WORKAPP) {
            workAppMetricReporter.log(
                TapWorkAppInRecentsEvent(item.cytefenItemId.stringId)
            )
        }
    }

    /**
     * Reports the given context action tagged with the item type's label. Types with no label
     * produce no event.
     */
    fun trackHomeItemContextInteractionMetrics(action: Action, item: HomeViewModelItem.Object) {
        val itemType = item.cytefenItemId.itemType
        itemType.toMetricsLabel()?.run {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(action, this))
        }
    }

    /**
     * Connectivity is read when the report is made, so the event reflects the device state at the
     * moment of the tap.
     */
    fun trackBottomSheetActionMetrics(action: HomeBottomSheetAction, item: HomeViewModelItem.Object) {
        metricsProvider.reportEvent(
            action.toMetricsEvent(item.cytefenItemId.itemType, isDeviceOnline())
        )
    }

    /**
     * The repository delete runs first. The local recents removal happens only after deleteItem
     * returns, so if the delete throws, the recents entry stays.
     */
    suspend fun deleteAction(item: HomeViewModelItem.Object) {
        homeRepository.deleteItem(item.cytefenItemId)

        // Recents are not removed locally in a Gov environment
        if (environmentSettingsProvider.isGovEnvironment()) return
        recentsRepository.removeLocally(item.cytefenItemId)
    }

    /**
     * The engagement event is reported before the favorite is stored, so it is sent even if
     * setFavorite fails.
     */
    suspend fun favoriteAction(item: HomeViewModelItem.Object) {
        metricsProvider.reportApptentiveEvent(ApptentiveEngagement.ITEM_FAVORITED)
        homeRepository.setFavorite(item.cytefenItemId, true)
    }

    /**
     * Open so subclasses can extend it. It removes the item from local storage, then drops any
     * offline form stored under the item's string id.
     */
    open suspend fun hideAction(item: HomeViewModelItem.Object) {
        homeRepository.deleteLocalItem(item.cytefenItemId)
        formsRepository.removeOfflineForm(item.cytefenItemId.stringId)
    }

    /**
     * newName is passed through unchanged, with no trimming or empty check in this method.
     */
    suspend fun renameAction(item: HomeViewModelItem.Object, newName: String) {
        homeRepository.renameItem(item.cytefenItemId, newName)
    }

    suspend fun unfavoriteAction(item: HomeViewModelItem.Object) {
        metricsProvider.reportApptentiveEvent(ApptentiveEngagement.ITEM_FAVORITED)
        homeRepository.setFavorite(item.cytefenItemId, false)
    }

    /**
     * Returns the use case's result as is, passing along the item's formQueryParams.
     */
    suspend fun makeItemAvailableOffline(item: HomeViewModelItem.Object, availableOffline: Boolean): Boolean {
        return makeItemAvailableOfflineUseCase(item.cytefenItemId, availableOffline, item.formQueryParams)
    }

    /**
     * Fetches draft timestamps in one batch for all Content items, then converts each item, giving
     * a timestamp only to Content items. For example, a list of one Content item and one other
     * item makes a single call with one id, and the other item gets null. Items whose conversion
     * returns null are dropped.
     */
    suspend fun List<HomeRepository.HomeItem>.toHomeViewModelItemObjects(): List<HomeViewModelItem.Object> {
        val formIds = this.filterIsInstance<HomeRepository.HomeItem.Content>().map { it.itemId }
        val formUpdateAtMap = getDraftUpdatedAtTimestampUseCase(formIds)

        return mapNotNull {
            val updatedAt = if (it is HomeRepository.HomeItem.Content) formUpdateAtMap[it.id] else null
            it.toHomeViewModelItemObject(draftedTimestamp = updatedAt)
        }
    }

    /**
     * A plain one-to-one mapping with no draft timestamps. Unlike the suspend overload above, it
     * keeps every element.
     */
    fun List<SolutionsRepository.CollectionItem>.toHomeViewModelItemObjects(): List<HomeViewModelItem.Object> =
        map { it.toHomeViewModelItemObject() }

    /**
     * Calls the use case on each invocation, so the result is never cached.
     */
    fun isFreeUser(): Boolean = isUserFreeOrCancelledUseCase()
}
