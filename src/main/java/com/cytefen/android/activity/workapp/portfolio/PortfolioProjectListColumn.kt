package com.cytefen.android.activity.workapp.portfolio

import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData

/**
 * A sortable column of the project list, with the server's sort key for it.
 */
enum class PortfolioProjectListColumn(val sortBy: PortfolioProjectsData.SortBy) {
    PROJECT_NAME(PortfolioProjectsData.SortBy.NAME),
    DATE_CREATED(PortfolioProjectsData.SortBy.CREATED),
    PROJECT_TYPE(PortfolioProjectsData.SortBy.TYPE)
}

/**
 * Throws NullPointerException if no column maps to this SortBy.
 */
fun PortfolioProjectsData.SortBy.toPortfolioProjectListColumn(): PortfolioProjectListColumn {
    return PortfolioProjectListColumn.values().firstOrNull {
        it.sortBy == this
    }!!
}
