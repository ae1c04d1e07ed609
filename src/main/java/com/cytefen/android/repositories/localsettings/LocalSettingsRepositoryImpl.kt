package com.cytefen.android.repositories.localsettings

import com.cytefen.android.framework.model.CytefenItemId

/**
 * Arguments are positional and several fields share a type, so reordering either class would swap
 * values without a compile error.
 */
fun GridSettingsDatabaseItem.toGridSettings() =
    LocalSettingsRepository.GridSettings(lastViewMode, lastMobileViewFieldsToDisplay, activeFilterId, mobileViewIsInCompactMode, lastCardIsInCompactMode, lastCardLevel, lastCardPivotColumnId, lastCardCalculatedValueColumnId, lastCardCalculatedValueFunction)

fun LocalSettingsRepository.GridSettings.toDatabaseItem(gridItemId : CytefenItemId) =
    GridSettingsDatabaseItem(
        gridItemId.numericId,
        gridItemId.type,
        this.lastViewMode,
        this.lastMobileViewFieldsToDisplay,
        this.activeFilterId,
        this.mobileViewIsInCompactMode,
        this.lastCardIsInCompactMode,
        this.lastCardLevel,
        this.lastCardPivotColumnId,
        this.lastCardCalculatedValueColumnId,
        this.lastCardCalculatedValueFunction)


fun DashboardSettingsDatabaseItem.toDashboardSettings() =
    LocalSettingsRepository.DashboardSettings(lastViewMode, storedViewModePriorities)

/**
 * Dashboards are keyed by numeric id alone; unlike grid settings, the item type is not stored.
 */
fun LocalSettingsRepository.DashboardSettings.toDatabaseItem(dashboardItemId : CytefenItemId) =
    DashboardSettingsDatabaseItem(dashboardItemId.numericId, lastViewMode, storedViewModePriorities)

/**
 * Portfolio settings use the string id, matching the entity's String primary key.
 */
fun LocalSettingsRepository.PortfolioProjectSettings.toDatabaseItem(appId: CytefenItemId) =
    PortfolioProjectListSettingsDatabaseItem(appId.stringId, sortBy, sortOrder)

fun PortfolioProjectListSettingsDatabaseItem.toPortfolioProjectSettings() =
    LocalSettingsRepository.PortfolioProjectSettings(sortBy, sortOrder)
