/*
 * Immutable state for the portfolio project list: the projects, their sort settings, a loading
 * flag and an optional error.
 */
package com.cytefen.android.activity.workapp.portfolio

import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData

data class PortfolioProjectsListState(
    val projects: List<PortfolioProjectModel>,
    val sorting: SortingState,
    val isLoading: Boolean = false,
    val error: Exception? = null
) {
    /**
     * By default the list is sorted by creation date in descending order.
     */
    data class SortingState(
        val sortByColumn: PortfolioProjectListColumn = PortfolioProjectListColumn.DATE_CREATED,
        val sortOrder: PortfolioProjectsData.SortOrder = PortfolioProjectsData.SortOrder.DESC
    )
}
