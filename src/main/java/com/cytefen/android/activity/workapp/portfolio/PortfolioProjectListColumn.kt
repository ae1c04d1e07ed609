package com.cytefen.android.activity.workapp.portfolio

import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData

/**
 * Throws NullPointerException if no column maps to this SortBy.
 */
fun PortfolioProjectsData.SortBy.toPortfolioProjectListColumn(): PortfolioProjectListColumn {
    return PortfolioProjectListColumn.values().firstOrNull {
        it.sortBy == this
    }!!
}
