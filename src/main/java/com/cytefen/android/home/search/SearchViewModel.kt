/*
 * Drives a search screen by holding the query, filter, progress and result state in state flows
 * and exposing LiveData visibility flags derived from them. A search records history, runs either
 * a filtered search or a search within one item, and flattens the hits into parent rows, each
 * followed by its child rows. The progress flag stays raised for at least a minimum time. Changing
 * a filter re-runs the last executed query, and erasing the search text clears that query so
 * suggestions can show again. Metrics events and traces are reported around searches, filter taps
 * and suggestion clicks.
 */
package com.cytefen.android.home.search

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.R
import com.cytefen.android.home.common.SearchBottomSheetTimeItem
import com.cytefen.android.home.common.SearchBottomSheetTypeItem
import com.cytefen.android.home.common.SearchTimeAction
import com.cytefen.android.home.common.SearchTypeAction
import com.cytefen.android.home.search.SearchViewModelFilter.SearchRelativeTime
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.search.SearchRepository
import com.cytefen.android.repositories.search.SearchRepository.SearchResult
import com.cytefen.android.repositories.search.SearchRepository.SearchResult.SearchResultAttachment
import com.cytefen.android.repositories.search.SearchRepository.SearchResult.SearchResultChild
import com.cytefen.android.repositories.search.SearchRepository.SearchResult.SearchResultObject
import com.cytefen.android.repositories.search.SearchRepository.SearchResult.SearchResultProof
import com.cytefen.android.repositories.search.SearchRepository.SearchResults
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetHeader
import com.cytefen.android.ux.ChoiceBottomSheetItems
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

// Minimum time the progress indicator stays visible for a search
private const val MINIMUM_PROGRESS_MILLIS = 250L

/**
 * globalSearch decides whether filters, the filter badge and the clear-history action can appear
 * at all; a non-global screen never shows them.
 */
class SearchViewModel(
    private val globalSearch: Boolean,
    private val searchHistoryRepository: SearchHistoryRepository,
    private val searchRepository: SearchRepository,
    private val metricsProvider: MetricsProvider
) : ViewModel() {

    /**
     * True only while onSearch runs, including the padding delay in its finally block; every flag
     * that hides or shows content reads it.
     */
    private val _searchInProgressStateFlow = MutableStateFlow(false)

    /**
     * Holds the text as typed, which changes on each keystroke, unlike the last executed query
     * below.
     */
    private val _queryStateFlow = MutableStateFlow("")

    /**
     * An empty value means no search is being shown, which switches the UI from results to
     * suggestions; only onSearch and an empty onTextChange write it.
     */
    private val _lastExecutedQueryStateFlow = MutableStateFlow("")
    val lastExecutedQueryLiveData = _lastExecutedQueryStateFlow.asLiveData()

    /**
     * Flattened rows from generateViewModelItems: each parent is followed directly by its
     * children.
     */
    private val _searchResultsStateFlow = MutableStateFlow<List<SearchResultViewModelItem>>(listOf())
    val searchResultsLiveData = _searchResultsStateFlow.asLiveData()

    /**
     * Stores the repository's total count, apart from the length of the row list.
     */
    private val _totalResultCountStateFlow = MutableStateFlow(0)

    /**
     * Wrapped with globalSearch so the badge can be hidden on non-global screens even when filters
     * are set.
     */
    private val _filterStateFlow = MutableStateFlow(SearchViewModelFilter())
    val searchFilterLiveData = _filterStateFlow
        .map { SearchFilterWrapper(globalSearch, it) }
        .asLiveData()

    /**
     * History from the repository, shared by the suggestion, empty-state and clear-history flags.
     */
    private val _suggestionsFlow = searchHistoryRepository.getHistoryFlow()
    val suggestionsLiveData = _suggestionsFlow.asLiveData()

    val showProgressBarLiveData = _searchInProgressStateFlow.asLiveData()

    /**
     * Suggestions need all three conditions: idle, no executed query, and at least one history
     * entry.
     */
    val showSuggestionsLiveData =
        combine(_searchInProgressStateFlow, _lastExecutedQueryStateFlow, _suggestionsFlow) { inProgress, queryString, suggestions ->
            !inProgress && queryString.isEmpty() && suggestions.isNotEmpty()
        }.asLiveData()

    /**
     * Results and the result count use the same condition: idle, a non-empty executed query, and
     * at least one row.
     */
    val showResultsLiveData =
        combine(_searchInProgressStateFlow, _lastExecutedQueryStateFlow, _searchResultsStateFlow) { inProgress, queryString, results ->
            !inProgress && queryString.isNotEmpty() && results.isNotEmpty()
        }.asLiveData()

    val showResultCountLiveData =
        combine(_searchInProgressStateFlow, _lastExecutedQueryStateFlow, _searchResultsStateFlow) { inProgress, queryString, results ->
            !inProgress && queryString.isNotEmpty() && results.isNotEmpty()
        }.asLiveData()

    /**
     * Covers two cases that are never true while a search runs: no query with empty history, or an
     * executed query that returned zero rows.
     */
    val showEmptyStateLiveData =
        combine(_searchInProgressStateFlow, _lastExecutedQueryStateFlow, _searchResultsStateFlow, _suggestionsFlow) { inProgress, queryString, results, suggestions ->
            !inProgress && ((queryString.isEmpty() && suggestions.isEmpty()) || (queryString.isNotEmpty() && results.isEmpty()))
        }.asLiveData()

    /**
     * Filters are hidden during a search and always hidden when globalSearch is false.
     */
    val showFiltersLiveData = _searchInProgressStateFlow
        .map { globalSearch && !it }
        .asLiveData()

    /**
     * Unlike the other flags, this one ignores the in-progress state.
     */
    val showClearHistoryLiveData =
        combine(_lastExecutedQueryStateFlow, _suggestionsFlow) { queryString, suggestions ->
            globalSearch && queryString.isEmpty() && suggestions.isNotEmpty()
        }.asLiveData()

    // Exceptions thrown by the functions below are not handled here; they
    // propagate to the calling coroutine.

    suspend fun onSetFilter(filter: SearchViewModelFilter) {
        // Set before re-running so that onSearch reads the new scope and time from this flow.
        _filterStateFlow.value = filter
        val lastQuery = _lastExecutedQueryStateFlow.value
        // isNotBlank means a query of only spaces is not re-run, although the show flags treat it
        // as non-empty.
        if (lastQuery.isNotBlank()) {
            // Re-submit query with new filter
            this.onSearch(null, lastQuery)
        }
    }

    suspend fun onSetFilterChip(action: SearchTypeAction, checked: Boolean) {
        // Update filters with added or removed scope
        val filters = _filterStateFlow.value
        val scopeTypes = filters.scopeTypes.toMutableSet()

        // add and remove return whether the set changed, so checking a type already present gives
        // false and no search follows; the metric is still reported.
        val scopeChanged = if (checked) {
            metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(
                    Action.SEARCH_FILTERS_CHIP_TAPPED,
                    action.toString().lowercase()
                )
            )
            scopeTypes.add(action.itemType)
        } else {
            scopeTypes.remove(action.itemType)
        }

        // Submit new filters
        if (scopeChanged) {
            // Only the scope changes; the existing modifiedSince value is carried over.
            onSetFilter(SearchViewModelFilter(scopeTypes.toList(), filters.modifiedSince))
        }
    }

    /**
     * No search starts here; only onSearch changes the results.
     */
    fun onTextChange(text: String) {
        _queryStateFlow.value = text

        // If the search text has been completely erased, allow suggestions to be displayed again
        if (text.isEmpty()) {
            _lastExecutedQueryStateFlow.value = ""
        }

        // Note: We don't track text changes in Firebase.
    }

    /**
     * With a null itemId the query runs across the current filter's scope and time; otherwise it
     * runs inside that item and the filter is not used.
     */
    suspend fun onSearch(itemId: CytefenItemId?, query: String) {
        // Taken before any work so that the minimum progress time covers the whole call.
        val startMillis = System.currentTimeMillis()
        // Set before the progress flag is raised, so the screen leaves the suggestion state at
        // once.
        _lastExecutedQueryStateFlow.value = query

        try {
            // Flipped back only in the finally block, so it resets on failure as well.
            _searchInProgressStateFlow.value = true

            // Start SEARCH_RESULTS_UI_AVAILABLE timer. This will record one metric, time to
            // generate the list of results.
            FirebaseReporter.startTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE)

            // Search history is recorded before the search is performed.
            searchHistoryRepository.recordSearch(query, System.currentTimeMillis(), -1L, null)

            // Do search
            val results = if (itemId == null) {
                // Reads the filter at call time, which is why onSetFilter stores the filter before
                // calling here.
                searchRepository.search(query, _filterStateFlow.value.scopeTypes, _filterStateFlow.value.modifiedSinceAsLong)
            } else {
                searchRepository.searchWithin(query, itemId)
            }
            // A failed search leaves the previous rows and count in place, although the last
            // executed query has already changed.
            _searchResultsStateFlow.value = generateViewModelItems(results)
            _totalResultCountStateFlow.value = results.totalResultCount

            FirebaseReporter.addAttribute(
                UILabel.SEARCH_RESULTS_UI_AVAILABLE,
                LoadResult.SUCCEEDED
            )
            // The item-selected trace starts only after a successful search and is stopped by
            // onItemSelected.
            FirebaseReporter.stopTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE)
            FirebaseReporter.startTrace(UILabel.SEARCH_RESULTS_ITEM_SELECTED)
        } catch (e: Exception) {
            // The failure is marked on the trace and the exception is rethrown to the caller.
            FirebaseReporter.addAttribute(UILabel.SEARCH_RESULTS_UI_AVAILABLE, LoadResult.FAILED)
            FirebaseReporter.stopTrace(UILabel.SEARCH_RESULTS_UI_AVAILABLE)
            throw e
        } finally {
            // For example, a search that takes 90 ms waits another 160 ms, while one that takes
            // 300 ms does not wait.
            val elapsedMillis = System.currentTimeMillis() - startMillis
            if (elapsedMillis < MINIMUM_PROGRESS_MILLIS) {
                delay(MINIMUM_PROGRESS_MILLIS - elapsedMillis)
            }
            _searchInProgressStateFlow.value = false
        }
    }

    /**
     * Ends the trace started at the end of a successful onSearch.
     */
    fun onItemSelected() {
        FirebaseReporter.stopTrace(UILabel.SEARCH_RESULTS_ITEM_SELECTED)
    }

    /**
     * Removes the single history entry that matches both the query and the target id; onSearch
     * records plain queries with -1.
     */
    suspend fun onClearHistory(query: String, targetObjectId: Long) {
        searchHistoryRepository.deleteSearch(query, targetObjectId)
    }

    /**
     * The metric is reported before the history is deleted.
     */
    suspend fun onClearAllHistory() {
        // Metrics
        metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(
                Action.CLEAR_ALL
            )
        )
        searchHistoryRepository.deleteAllSearches()
    }

    fun reportShowBottomSheet() {
        metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(
                Action.ALL_SEARCH_FILTERS_TAPPED
            )
        )
    }

    /**
     * position is reported as the label of the performed-search event.
     */
    fun reportSearchSuggestionClicked(position: Int, suggestion: SearchHistoryRepository.SearchHistoryRepositoryItem) {
        metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(
                Action.SEARCH_PERFORMED,
                position.toString()
            )
        )
        // A suggestion that has a target id other than the -1 used by onSearch and also an item
        // type counts as a tapped result; otherwise it counts as a tapped query string.
        if (suggestion.targetObjectId != -1L && suggestion.itemType != null) {
            metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(
                    Action.RECENT_SEARCH_RESULT_TAPPED,
                    Label.SEARCH_TYPE_SEARCH_RESULT
                )
            )
        } else {
            metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(
                    Action.RECENT_SEARCH_RESULT_TAPPED,
                    Label.SEARCH_TYPE_SEARCH_STRING
                )
            )
        }
    }

    /**
     * Multiple-choice mode, because several types can be checked at once.
     */
    fun getFilterBottomSheetViewModel(res: Resources): ChoiceBottomSheetViewModel {
        return ChoiceBottomSheetViewModel(
            res.getString(R.string.bottom_sheet_search_filter_title),
            ChoiceBottomSheetDialogFragment.Mode.MULTIPLE,
            getFilterActions()
        )
    }

    /**
     * A fixed set of four chips, whose order here is their display order.
     */
    fun getFilterChipActions(): List<SearchTypeAction> {
        return listOf(
            SearchTypeAction.SHEETS,
            SearchTypeAction.ROWS,
            SearchTypeAction.REPORTS,
            SearchTypeAction.DASHBOARDS
        )
    }

    /**
     * Rebuilt from the current filter on each call, so the checked states always reflect
     * _filterStateFlow.
     */
    fun getFilterActions(): ChoiceBottomSheetItems {
        // Source of truth is the filter
        val filters = _filterStateFlow.value

        // List of items displayed in the bottom sheet
        val choices = ChoiceBottomSheetItems()

        // Data type selection
        choices.add(ChoiceBottomSheetHeader(R.string.bottom_sheet_filter_type_header))
        // One item for every SearchTypeAction entry, in declaration order, checked when its item
        // type is in the current scope.
        choices.addAll(
            SearchTypeAction.entries.map {
                SearchBottomSheetTypeItem(it, filters.scopeTypes.contains(it.itemType))
            }
        )

        // Last Modified Time selection
        choices.add(ChoiceBottomSheetHeader(R.string.bottom_sheet_filter_time_header))
        // A filter holds a single modifiedSince value, so at most one of these three items is
        // checked.
        choices.addAsGroup(
            SearchBottomSheetTimeItem(
                SearchTimeAction.PAST_24_HOURS,
                filters.modifiedSince == SearchRelativeTime.PAST_1_DAY
            ),
            SearchBottomSheetTimeItem(
                SearchTimeAction.PAST_7_DAYS,
                filters.modifiedSince == SearchRelativeTime.PAST_7_DAYS
            ),
            SearchBottomSheetTimeItem(
                SearchTimeAction.PAST_30_DAYS,
                filters.modifiedSince == SearchRelativeTime.PAST_30_DAYS
            )
        )

        return choices
    }

    /**
     * The display list should consist of objects and children.
     *
     * Children whose parent does not appear in the result set are placed under a
     * placeholder parent.
     *
     * Displays the parent objects first with their children.
     *
     * This function builds the lists so it can be correctly displayed and ordered and then
     * translates it into a flat list of parent and child items.
     */
    fun generateViewModelItems(results: SearchResults): List<SearchResultViewModelItem> {
        // Parents appear in the order in which their id was first seen, whether as an object or as
        // a child's parent.
        val processedResults = mutableListOf<ProcessedSearchResult>()
        // For example, the hits [child A of P, object P, object Q] give the processed list [P with
        // child A, Q] and the rows P, A, Q.
        results.returnedResults.forEach {
            when (it) {
                is SearchResultObject -> addToProcessedResults(processedResults, it, it.favorite)
                is SearchResultChild ->
                    addChildToProcessedResults(
                        processedResults,
                        it,
                        it.parentDisplayName,
                        it.parentItemId,
                        it.parentFavorite
                    )
                is SearchResultAttachment ->
                    addChildToProcessedResults(
                        processedResults,
                        it,
                        it.parentDisplayName,
                        it.parentItemId,
                        it.parentFavorite
                    )
                is SearchResultProof ->
                    addChildToProcessedResults(
                        processedResults,
                        it,
                        it.parentDisplayName,
                        it.parentItemId,
                        it.parentFavorite
                    )
            }
        }

        // Parent rows have null parent and attachment fields; child rows carry their parent's name
        // and id.
        val resultViewModels = mutableListOf<SearchResultViewModelItem>()
        processedResults.forEach { parent ->
            resultViewModels.add(
                SearchResultViewModelItem(
                    parent.displayName,
                    parent.favorite,
                    parent.cytefenItemId,
                    null,
                    null,
                    null,
                    null,
                    null
                )
            )
            // Child rows are never marked favorite, whatever their processed favorite value is.
            parent.children.forEach { child ->
                resultViewModels.add(
                    SearchResultViewModelItem(
                        child.displayName,
                        false,
                        child.cytefenItemId,
                        parent.displayName,
                        parent.cytefenItemId,
                        child.attachmentType,
                        child.attachmentMimeType,
                        child.getProofUrl
                    )
                )
            }
        }

        return resultViewModels
    }

    // Add a child item to the processed results list.  If no parent
    // exists in the list, a parent is generated as a placeholder.
    fun addChildToProcessedResults(
        processedResults: MutableList<ProcessedSearchResult>,
        result: SearchResult,
        parentDisplayName: String,
        parentItemId: CytefenItemId,
        parentFavorite: Boolean
    ) {
        // If no entry has this id, a placeholder built from the child's parent data is appended
        // and gets the child.
        val parent = processedResults.firstOrNull { parent ->
            parent.cytefenItemId == parentItemId
        } ?: ProcessedSearchResult(
            parentDisplayName,
            parentFavorite,
            parentItemId
        ).also { processedResults.add(it) }
        // Each child takes the parent's favorite flag; only attachments and proofs get attachment
        // fields, and only proofs get a proof URL provider.
        val child = when (result) {
            is SearchResultAttachment -> ProcessedSearchResult(
                result.displayName,
                parentFavorite,
                result.itemId,
                result.attachmentType,
                result.mimeType
            )
            is SearchResultProof -> ProcessedSearchResult(
                result.displayName,
                parentFavorite,
                result.itemId,
                result.attachmentType,
                result.mimeType,
                result.getProofUrl
            )
            else ->
                ProcessedSearchResult(
                    result.displayName,
                    parentFavorite,
                    result.itemId
                )
        }
        // Children keep the order in which they arrived.
        parent.children.add(child)
    }

    // Add a parent item to the processed results list
    fun addToProcessedResults(
        processedResults: MutableList<ProcessedSearchResult>,
        result: SearchResult,
        favorite: Boolean
    ) {
        // An existing entry with the same id, such as a placeholder parent, is replaced in place
        // and keeps its children.
        val existingIndex = processedResults.indexOfFirst { it.cytefenItemId == result.itemId }
        // Children are never set here; only an existing entry's list is carried over.
        val processed = ProcessedSearchResult(
            result.displayName,
            favorite,
            result.itemId,
            null,
            null,
            null
        )
        if (existingIndex >= 0) {
            // copy keeps the same children list object and the placeholder's position; a repeated
            // object id replaces the earlier entry with the later data.
            processedResults[existingIndex] = processed.copy(children = processedResults[existingIndex].children)
        } else {
            processedResults.add(processed)
        }
    }

    // The values `attachmentType`, `attachmentMimeType`, and `getProofUrl` are only
    // meant to be present if the result is for an item which is an attachment or
    // other child item.
    data class SearchResultViewModelItem(
        val displayName: String,
        val favorite: Boolean,
        val itemId: CytefenItemId,
        val parentDisplayName: String?,
        val parentItemId: CytefenItemId?,
        val attachmentType: String?,
        val attachmentMimeType: String?,
        val getProofUrl: (suspend () -> String?)?
    )

    /**
     * Each instance gets its own new children list from the default; the list is mutated in place
     * by addChildToProcessedResults.
     */
    data class ProcessedSearchResult(
        val displayName: String,
        val favorite: Boolean,
        val cytefenItemId: CytefenItemId,
        val attachmentType: String? = null,
        val attachmentMimeType: String? = null,
        val getProofUrl: (suspend () -> String?)? = null,
        val children: MutableList<ProcessedSearchResult> = mutableListOf()
    )

    /**
     * badgeCount and isBadgeVisible are computed once, when the wrapper is built for each filter
     * emission.
     */
    data class SearchFilterWrapper(private val globalSearch: Boolean, val filters: SearchViewModelFilter) {
        val badgeCount: Int = filters.filterCount
        val isBadgeVisible: Boolean = globalSearch && badgeCount > 0

        /**
         * Checks membership by item type, so any two actions that share an item type report the
         * same result.
         */
        fun hasScope(scope: SearchTypeAction): Boolean {
            return filters.scopeTypes.contains(scope.itemType)
        }
    }
}
