/*
 * Backs the screen for one opened folder or workspace. It merges that container's child items from
 * the home repository with the workspace's solution collections into one list with section
 * headers. It also derives two empty-state flags from that list. resultsFlow is cold, so
 * resultsLiveData and each empty-state LiveData collect it, and its upstream sources, separately.
 * Refreshes go through refreshSubfolderItems, which runs them one at a time and picks the folder
 * or workspace call by item type. New data reaches the UI through the repository flows, not
 * through a return value. FAB visibility and the updated container item come from repository
 * lookups made on demand.
 */
package com.cytefen.android.home.browse

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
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
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeViewModelBase
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.home.common.USER_FILTERABLE_OPTIONS
import com.cytefen.android.home.common.plusFolders
import com.cytefen.android.home.common.toHomeViewModelItemObject
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.android.repositories.solutions.SolutionsRepository

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Built through Factory with the saved state handle and the item being browsed. Most of the other
 * injected dependencies are passed straight on to HomeViewModelBase.
 */
class SubfolderViewModel @AssistedInject constructor(
  @Assisted savedStateHandle: SavedStateHandle,
  @Assisted val viewModelItem: HomeViewModelItem.Object,
  homeRepository: HomeRepository,
  solutionsRepository: SolutionsRepository,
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
  getCytefenItemHomeOptionsUseCaseFactory.create(false)
) {

  /**
   * True while a folder or workspace refresh is running. Both refresh methods check it and reset
   * it in finally, so it goes back to false after errors and cancellation too.
   */
  private val _refreshingSubfolderItemsStateFlow = MutableStateFlow(false)
  val refreshingSubfolderItemsStateFlow = _refreshingSubfolderItemsStateFlow.asStateFlow()

  /**
   * Held for a whole refresh in refreshSubfolderItems, so launched refreshes run in turn. A queued
   * refresh finds the flag false and runs again, so the flag only skips direct calls that overlap.
   */
  private val refreshMutex = Mutex()

  /**
   * Starts hidden and changes only when refreshFabVisibility runs.
   */
  private val _fabVisibleLiveData = MutableLiveData(false)
  val fabVisibleLiveData: LiveData<Boolean> get() = _fabVisibleLiveData

  /**
   * A non-null workspaceItemId puts the item under the WORKSPACES container; otherwise it belongs
   * to HOME_ALL_ITEMS. refreshFabVisibility uses this for free users.
   */
  val containerItemId =
    if (viewModelItem.workspaceItemId != null) CytefenItemId.WORKSPACES else CytefenItemId.HOME_ALL_ITEMS

  /**
   * Emits an empty list if the upstream flow completes without emitting
   */
  private val homeChildItemsFlow = homeRepository.getChildItemsFlow(
    parentItemId = viewModelItem.cytefenItemId,
    sortBy = HomeRepository.Sort.DISPLAY_NAME_ASC,
    childItemIdTypes = USER_FILTERABLE_OPTIONS.plusFolders()
  ).map { it.toHomeViewModelItemObjects() }
    .onEmpty { emit(emptyList()) }

  /**
   * Uses the same empty-list fallback as the home flow. combine below emits only after both
   * sources have emitted, so without the fallback an empty-completing source would leave the
   * screen with no results.
   */
  private val solutionsChildItemsFlow = solutionsRepository.getWorkspaceCollectionsFlow(
    workspaceId = viewModelItem.cytefenItemId.stringId
  ).map { it.toHomeViewModelItemObjects() }
    .onEmpty { emit(emptyList()) }

  /**
   * Home items come first and collections follow. After both sources have emitted once, a new
   * emission from either one produces a new merged list.
   */
  private val allResultsFlow = homeChildItemsFlow
    .combine(solutionsChildItemsFlow) { cytefenItems, collections ->
      cytefenItems + collections
    }

  /**
   * partition keeps the original order inside each group and splits on the raw type string.
   */
  private val resultsFlow = allResultsFlow.map { items ->
    val (collections, workspaceItems) = items.partition {
      it.cytefenItemId.type == "collection"
    }

    // With 2 collections and 3 other items this builds [collections header, c1, c2, workspace
    // items header, i1, i2, i3]. With no collections, the items appear without any header. With
    // neither, the list is empty, which drives the empty-state flags.
    buildList<HomeViewModelItem> {
      if (collections.isNotEmpty()) {
        add(HomeViewModelItem.Header(R.string.solution_section_header_collections))
        addAll(collections)
      }

      if (workspaceItems.isNotEmpty()) {
        if (collections.isNotEmpty()) {
          add(HomeViewModelItem.Header(R.string.solution_section_header_workspace_items))
        }

        addAll(workspaceItems)
      }
    }
  }

  /**
   * Emits once. It pairs the browsed item with its parent, and the parent is null unless the
   * lookup returns a Content item.
   */
  val parentAndChildItemsLiveData = flowOf(viewModelItem)
    .map { item ->
      val parentItem = homeRepository
        .lookup(viewModelItem.parentItemId) as? HomeRepository.HomeItem.Content

      item to parentItem?.toHomeViewModelItemObject()
    }.asLiveData()

  /**
   * True only for a workspace whose merged list is empty. It is never true together with
   * showFolderEmptyStateLiveData.
   */
  val showWorkspaceEmptyStateLiveData = resultsFlow
    .map {
      viewModelItem.cytefenItemId.itemType == CytefenItemType.WORKSPACE &&
        it.isEmpty()
    }
    .asLiveData()

  /**
   * The same empty check as above, but for any item that is not a workspace.
   */
  val showFolderEmptyStateLiveData = resultsFlow
    .map {
      viewModelItem.cytefenItemId.itemType != CytefenItemType.WORKSPACE &&
        it.isEmpty()
    }
    .asLiveData()

  override val resultsLiveData: LiveData<List<HomeViewModelItem>> = resultsFlow.asLiveData()

  /**
   * onRefreshException receives failures other than cancellation. The item's numeric id is passed
   * to the chosen refresh call.
   */
  internal fun refreshSubfolderItems(onRefreshException: (Exception) -> Unit) {
    val isWorkspace = viewModelItem.cytefenItemId.itemType == CytefenItemType.WORKSPACE
    viewModelScope.launch {
      refreshMutex.withLock {
        if (isWorkspace) {
          getWorkspaceChildItems(
            viewModelItem.cytefenItemId.numericId,
            onRefreshException
          )
        } else {
          getFolderChildItems(
            viewModelItem.cytefenItemId.numericId,
            onRefreshException
          )
        }
      }
    }
  }

  /**
   * Returns without refreshing if a refresh is already flagged. Cancellation is rethrown so the
   * coroutine still cancels instead of being reported as an error. Other exceptions are reported
   * as non-fatal and passed to the callback when one is given.
   */
  suspend fun getFolderChildItems(folderId: Long, onRefreshException: ((Exception) -> Unit)?) {
    // Skip if a refresh is already in progress
    if (_refreshingSubfolderItemsStateFlow.value) {
      return
    }

    try {
      Logger.v("SubfolderViewModel: fetch folder child items begin")
      _refreshingSubfolderItemsStateFlow.value = true
      homeRepository.refreshFolder(folderId)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      metricsProvider.reportNonFatal(e, "error fetching folder child items")
      onRefreshException?.invoke(e)
    } finally {
      _refreshingSubfolderItemsStateFlow.value = false
      Logger.v("SubfolderViewModel: fetch folder child items complete")
    }
  }

  /**
   * Same flow as getFolderChildItems, but it refreshes a workspace.
   */
  suspend fun getWorkspaceChildItems(workspaceId: Long, onRefreshException: ((Exception) -> Unit)?) {
    // Skip if a refresh is already in progress
    if (_refreshingSubfolderItemsStateFlow.value) {
      return
    }

    try {
      Logger.v("SubfolderViewModel: fetch workspace child items begin")
      _refreshingSubfolderItemsStateFlow.value = true
      homeRepository.refreshWorkspace(workspaceId)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      metricsProvider.reportNonFatal(e, "error fetching workspace child items")
      onRefreshException?.invoke(e)
    } finally {
      _refreshingSubfolderItemsStateFlow.value = false
      Logger.v("SubfolderViewModel: fetch workspace child items complete")
    }
  }

  /**
   * Sets LiveData.value, so it must run on the main thread. Example: a free user in a folder under
   * HOME_ALL_ITEMS gets false whatever their permissions. A paid user below ADMIN without
   * CREATE_ITEMS also gets false. A null permission level or null permissions count as not
   * granted. The FAB is hidden whenever the lookup is not a Content item.
   */
  suspend fun refreshFabVisibility() {
    val container = homeRepository
      .lookup(viewModelItem.cytefenItemId) as? HomeRepository.HomeItem.Content

    _fabVisibleLiveData.value = if (container != null) {
      val isOwner = container.permissionsWrapper.permissionLevel
        ?.let { it >= PermissionLevel.ADMIN }
      val canCreateItems = container.permissionsWrapper.permissions
        ?.contains(AuthZPermission.CREATE_ITEMS)

      // don't show FAB if user
      // - is a free user and not inside the workspaces container
      // - has neither admin level nor create item(s) permission
      val fabVisible = when {
        isFreeUser() && containerItemId != CytefenItemId.WORKSPACES -> false
        isOwner != true && canCreateItems != true -> false
        else -> true
      }

      fabVisible
    } else {
      false
    }
  }

  /**
   * Does a fresh lookup of the browsed item. It returns null when the repository finds nothing.
   */
  suspend fun getUpdatedContainerItem(): HomeViewModelItem.Object? {
    val item = homeRepository.lookup(viewModelItem.cytefenItemId)

    return item?.toHomeViewModelItemObject()
  }

  /**
   * Assisted-injection entry point. The two arguments here are runtime values; every other
   * constructor parameter comes from Dagger.
   */
  @AssistedFactory
  interface Factory {
    fun create(
      savedStateHandle: SavedStateHandle,
      viewModelItem: HomeViewModelItem.Object,
    ): SubfolderViewModel
  }
}
