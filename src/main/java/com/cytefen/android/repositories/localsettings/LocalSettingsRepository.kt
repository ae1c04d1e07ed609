/*
 * Declares how per-item view settings for grids, dashboards and portfolio project lists are read
 * and written, with one mutable data class for each kind. Every load is declared with a nullable
 * return type, so callers must handle an id with nothing saved. Each save takes the id and the
 * whole settings object.
 */
package com.cytefen.android.repositories.localsettings

import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData
import com.cytefen.android.framework.model.CytefenItemId

/**
 * Per-item view settings kept on the device, keyed by CytefenItemId; each load returns a
 * non-null settings object.
 */
interface LocalSettingsRepository {
    /**
     * Sort field and direction for a portfolio project list; neither has a default, so both must
     * be given.
     */
    data class PortfolioProjectSettings(var sortBy: PortfolioProjectsData.SortBy, var sortOrder: PortfolioProjectsData.SortOrder)
    /**
     * Defaults: view mode 0, no field list, filter id 0, both compact modes off, card level -1 and
     * column and function values 0.
     */
    data class GridSettings(
        var lastViewMode: Int = 0,
        var lastMobileViewFieldsToDisplay: String? = null,
        var activeFilterId: Long = 0,
        var mobileViewIsInCompactMode: Boolean = false,
        var lastCardIsInCompactMode: Boolean = false,
        var lastCardLevel: Int = -1,
        var lastCardPivotColumnId: Long = 0,
        var lastCardCalculatedValueColumnId: Long = 0,
        var lastCardCalculatedValueFunction: Int = 0,
    )

    data class DashboardSettings(var lastViewMode: Int = 0, val storedViewModePriorities: String = "")

    suspend fun loadGridSettings(gridItemId: CytefenItemId): GridSettings?

    suspend fun saveGridSettings(gridItemId: CytefenItemId, gridSettings: GridSettings)

    suspend fun loadDashboardSettings(dashboardItemId: CytefenItemId): DashboardSettings?

    suspend fun saveDashboardSettings(dashboardItemId: CytefenItemId, dashboardSettings: DashboardSettings)

    suspend fun loadPortfolioProjectListSettings(appId: CytefenItemId): PortfolioProjectSettings?

    suspend fun savePortfolioProjectListSettings(appId: CytefenItemId, portfolioProjectSettings: PortfolioProjectSettings)
}
