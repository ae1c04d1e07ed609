/*
 * Drives a screen showing one collection of a workspace: its name, the workspace name, its pages
 * of allowed types, a loading state and the workspace's other collections to switch to. Selecting
 * or refreshing writes the chosen id and a Loading state into two state flows, asks the repository
 * to refresh, then sets Loaded or Error. The public state flow joins those two flows with the
 * workspace's collection list, then switches to the chosen collection's repository flow to fill in
 * names and pages.
 */
package com.cytefen.android.home.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.home.common.HomeViewModelItem
import com.cytefen.android.repositories.solutions.SolutionsRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

class CollectionViewModel @AssistedInject constructor(
    @Assisted private val workspaceId: String,
    @Assisted private val initialCollectionId: String,
    private val solutionsRepository: SolutionsRepository,
    private val defaultDispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * Holds the selected collection; every refresh writes here first, so the combined state
     * switches to that collection before its data arrives.
     */
    private val collectionIdFlow = MutableStateFlow(initialCollectionId)
    private val loadingStateFlow = MutableStateFlow<CollectionListState.LoadingState>(CollectionListState.LoadingState.Loading)
    @OptIn(ExperimentalCoroutinesApi::class)
    private val collectionOptionsFlow =
        solutionsRepository.getWorkspaceCollectionsFlow(this.workspaceId).mapLatest { collectionItems ->
            collectionItems.map { CollectionListState.PeerOption(it.id, it.name) }
        }

    /**
     * Name fields and pages start empty and are filled from the selected collection's flow.
     * flatMapLatest drops the previous inner flow whenever the id, loading state or peer list
     * changes. Peers leave out the selected collection itself.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val collectionListStateFlow: StateFlow<CollectionListState> =
        combine(collectionIdFlow, loadingStateFlow, collectionOptionsFlow) { collectionId, loadingState, peers ->
            CollectionListState(collectionId, "", "", emptyList(), loadingState, peers.filter { it.id != collectionId })
        }.flatMapLatest { state ->
            solutionsRepository.getCollectionFlow(state.collectionId).map { collectionItem ->
                state.copy(
                    collectionName = collectionItem.name,
                    workspaceName = collectionItem.workspaceName,
                    pages = collectionItem.toHomeViewModelItems(),
                )
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), CollectionListState.empty())

    init {
        // make sure the correct collection is selected.
        onCollectionSelected(initialCollectionId)
    }

    /**
     * Runs on the injected dispatcher within viewModelScope, so the refresh is cancelled when the
     * view model is cleared.
     */
    fun onCollectionSelected(collectionId: String) {
        viewModelScope.launch(defaultDispatcher) {
            doRefreshCollection(collectionId)
        }
    }

    suspend fun onRefresh() {
        doRefreshCollection(collectionIdFlow.value)
    }

    suspend fun doRefreshCollection(collectionId: String) {
        collectionIdFlow.value = collectionId
        loadingStateFlow.value = CollectionListState.LoadingState.Loading
        try {
            solutionsRepository.refreshCollection(collectionId)
            // Only the latest selection may set the state: if the user switches from A to B while
            // A loads, A's result is ignored.
            if (collectionIdFlow.value == collectionId) loadingStateFlow.value = CollectionListState.LoadingState.Loaded
        } catch (e: Exception) {
            if (collectionIdFlow.value == collectionId) loadingStateFlow.value = CollectionListState.LoadingState.Error(e)
        }
    }

    // Only pages of the allowed types are shown.
    fun SolutionsRepository.CollectionItem.toHomeViewModelItems(): List<HomeViewModelItem.CollectionPage> = buildList {
        addAll(
            pages.filter {
                ALLOWED_PAGE_TYPES.contains(it.type)
            }.map {
                HomeViewModelItem.CollectionPage(
                    it.id,
                    CytefenItemId(it.maskedObjectId ?: it.id, CytefenItemType.fromDbType(it.type.lowercase())),
                    it.name,
                    it.url,
                    it.maskedObjectId
                )
            }
        )
    }

    @AssistedFactory
    interface Factory {
        fun create(workspaceId: String, initialCollectionId: String): CollectionViewModel
    }
}

/**
 * Page types kept in the list; each page's type must match one exactly.
 */
private val ALLOWED_PAGE_TYPES = setOf("www", "dynamicview", "sheet", "sight", "report")
