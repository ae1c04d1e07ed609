package com.cytefen.android.activity.workapp.portfolio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsListState.SortingState
import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData.SortOrder
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PortfolioProjectsListViewModel(
    private val appId: String,
    private val isPreview: Boolean,
    private val workAppsRepository: WorkAppsRepository,
    private val localSettingsRepository: LocalSettingsRepository
) : ViewModel() {
    /**
     * Identifies this project list when loading and saving its local sorting settings.
     */
    private val cytefenItemId =
        CytefenItemId(appId, CytefenItemType.WORKAPP_PORTFOLIO_PROJECT_LIST)

    // [Event] will be emitted for one-time actions
    private val portfolioProjectsListEventFlow = MutableSharedFlow<Event>()
    val portfolioProjectListEventFlow: SharedFlow<Event> = portfolioProjectsListEventFlow.asSharedFlow()

    // This state is intended to be converted to UI elements for the View to display
    // It survives configuration changes such as display rotation, so data is not lost
    private val _portfolioProjectsListStateFlow = MutableStateFlow(
        PortfolioProjectsListState(
            projects = listOf(),
            sorting = SortingState(),
            isLoading = false
        )
    )
    val portfolioProjectsListStateFlow: StateFlow<PortfolioProjectsListState> =
        _portfolioProjectsListStateFlow.asStateFlow()

    private val longLoadTimerForCompose = CountDownTimerForText(8000, 1000)
    val countDownOver: StateFlow<Int>
        get() = longLoadTimerForCompose.countDownOver

    // Token used to load the next page of projects from the list. This token is used for pagination.
    // If the token is empty or null, it indicates that all pages have been loaded for this initial query
    // If the view model is recreated, this value will be null initially
    var nextToken: String? = null
        private set

    /**
     * One-time actions for the view. They go through a SharedFlow with no replay, so collectors
     * that start late miss them.
     */
    sealed interface Event {
        data class OpenProject(val projectAppId: String) : Event
        object PreventPreviewOpen : Event
        data class FailedToLoadProjects(val exception: Exception) : Event
        object SortingComplete : Event
    }

    /**
     * The first load uses the saved sorting for this app id, or the default when none is saved.
     */
    init {
        viewModelScope.launch {
            val sortingState = getLocalProjectSettingsOrDefault()
            loadProjectsWithSortingState(sortingState)
        }
    }

    fun onColumnHeaderClicked(selectedColumn: PortfolioProjectListColumn) {
        val newSortingState = getNewSortingState(selectedColumn)

        // Save the new sorting to local settings, then load projects with it
        viewModelScope.launch {
            // Saving comes first, so the chosen sorting is stored even when the load that follows
            // fails.
            updateLocalSettings(newSortingState)
            loadProjectsWithSortingState(newSortingState, true)
        }
    }

    private suspend fun getLocalProjectSettingsOrDefault(): SortingState {
        val localSettings = localSettingsRepository.loadPortfolioProjectListSettings(cytefenItemId)

        return if (localSettings != null) {
            SortingState(
                sortByColumn = localSettings.sortBy.toPortfolioProjectListColumn(),
                sortOrder = localSettings.sortOrder
            )
        } else {
            SortingState() // Default sorting state
        }
    }

    private suspend fun updateLocalSettings(newSortingState: SortingState) {
        val portfolioProjectSettings =
            LocalSettingsRepository.PortfolioProjectSettings(
                sortBy = newSortingState.sortByColumn.sortBy,
                sortOrder = newSortingState.sortOrder
            )

        localSettingsRepository.savePortfolioProjectListSettings(
            cytefenItemId,
            portfolioProjectSettings
        )
    }

    // Pass a [newSortingState] to sort the projects and update the sorting state in the view.
    // If the [newSortingState] is not passed, use the current sorting state in the view.
    private suspend fun loadProjectsWithSortingState(
        newSortingState: SortingState =
            _portfolioProjectsListStateFlow.value.sorting,
        fromColumnHeaderClicked: Boolean = false
    ) {
        // Snapshot taken before the loading update, so a failed load can restore the previous
        // projects and also the previous sorting, not the one that was just tried.
        val oldState = _portfolioProjectsListStateFlow.value.copy()

        // Set proper sorting state and new loading state
        update(_portfolioProjectsListStateFlow) {
            it.copy(
                sorting = newSortingState,
                isLoading = true,
                error = null
            )
        }

        try {
            val wrapper: WorkAppsRepository.PortfolioProjectsWrapper =
                workAppsRepository.getPortfolioProjects(
                    appId,
                    newSortingState.sortByColumn.sortBy,
                    newSortingState.sortOrder
                )

            nextToken = wrapper.nextToken
            // The token is stored before mapping, so if mapping throws, the list is restored but
            // the token has already advanced.
            val projects = wrapper.projects.map { it.toModel() }

            update(_portfolioProjectsListStateFlow) {
                it.copy(projects = projects, isLoading = false)
            }

            // SortingComplete is only sent for a successful load started by a header click, never
            // for the initial load.
            if (fromColumnHeaderClicked) {
                portfolioProjectsListEventFlow.emit(Event.SortingComplete)
            }
        } catch (ex: Exception) {
            update(_portfolioProjectsListStateFlow) {
                // Rebuilt from the snapshot rather than the current state, so the header shows the
                // sorting that matches the list still on screen.
                oldState.copy(isLoading = false, error = ex)
            }
            portfolioProjectsListEventFlow.emit(Event.FailedToLoadProjects(ex))
        }
    }


    private suspend fun loadNextProjects(token: String) {
        // On failure, projects stay as they were before this page, and loading is cleared.
        val oldState = _portfolioProjectsListStateFlow.value.copy()
        update(_portfolioProjectsListStateFlow) {
            it.copy(isLoading = true, error = null)
        }

        try {
            val wrapper = workAppsRepository.getNextPortfolioProjects(appId, token)
            // Replaced on every page; a null or blank token from the last page stops
            // onEndOfListReached from loading more.
            nextToken = wrapper.nextToken
            val projects = wrapper.projects.map { it.toModel() }

            update(_portfolioProjectsListStateFlow) {
                it.copy(
                    // Add to the existing list
                    projects = it.projects.toMutableList().also { it.addAll(projects) },
                    isLoading = false,
                    error = null
                )
            }
        } catch (ex: Exception) {
            update(_portfolioProjectsListStateFlow) {
                oldState.copy(isLoading = false, error = ex)
            }
            portfolioProjectsListEventFlow.emit(Event.FailedToLoadProjects(ex))
        }
    }

    private fun getNewSortingState(selectedColumn: PortfolioProjectListColumn): SortingState {
        val currentSorting = _portfolioProjectsListStateFlow.value.sorting
        // Clicking the current column flips the order (ASC to DESC, DESC to ASC). Clicking any
        // other column always starts at ASC.
        val newOrder: SortOrder = if (selectedColumn == currentSorting.sortByColumn) {
            if (currentSorting.sortOrder == SortOrder.ASC) {
                SortOrder.DESC
            } else {
                SortOrder.ASC
            }
        } else {
            SortOrder.ASC
        }

        return SortingState(
            sortByColumn = selectedColumn,
            sortOrder = newOrder
        )
    }

    fun onProjectNameClicked(model: PortfolioProjectModel) {
        viewModelScope.launch {
            // In preview, a project is never opened; the view gets PreventPreviewOpen instead.
            portfolioProjectsListEventFlow.emit(
                if (isPreview) Event.PreventPreviewOpen else Event.OpenProject(model.appId)
            )
        }
    }

    fun onEndOfListReached() {
        val currentNextToken = nextToken

        // If the token is not null or blank, we can assume there are more projects left to be loaded
        val loadNextPage = !currentNextToken.isNullOrBlank()

        // While an error is set, no further pages load; onResetErrorState clears it and lets
        // paging resume.
        val hasError = _portfolioProjectsListStateFlow.value.error != null

        // While a load is in flight, no further page is requested, so a token is used only once.
        val isLoading = _portfolioProjectsListStateFlow.value.isLoading

        if (loadNextPage && !hasError && !isLoading) {
            viewModelScope.launch {
                loadNextProjects(nextToken!!)
            }
        }
    }

    /////////////////////////////////////
    /// Helper functions ///
    /////////////////////////////////////

    // Helper function to update the state flow with the copied data in a specified state
    private fun update(
        stateFlow: MutableStateFlow<PortfolioProjectsListState>,
        func: (PortfolioProjectsListState) -> PortfolioProjectsListState
    ) {
        // The lambda gets the current state and returns the whole new state. The failure paths
        // ignore it and return a saved snapshot.
        stateFlow.value = func(_portfolioProjectsListStateFlow.value)
    }

    class Factory(
        private val appId: String,
        private val isPreview: Boolean,
        private val workAppsRepository: WorkAppsRepository,
        private val localSettingsRepository: LocalSettingsRepository
    ) : ViewModelProvider.Factory {
        /**
         * Always builds this view model, whatever modelClass is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PortfolioProjectsListViewModel(appId, isPreview, workAppsRepository, localSettingsRepository) as T
        }
    }

    /**
     * Only writes when an error is present, so a state that has no error is left untouched.
     */
    fun onResetErrorState() {
        if (_portfolioProjectsListStateFlow.value.error != null) {
            update(_portfolioProjectsListStateFlow) { it.copy(error = null) }
        }
    }

    fun startCountDownTimer() {
        longLoadTimerForCompose.startCountDownTimer()
    }

    fun cancelCountDownTimer() {
        longLoadTimerForCompose.cancelCountDownTimer()
    }
}
