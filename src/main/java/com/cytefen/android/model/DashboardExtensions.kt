/*
 * Wraps the repository's dashboard-settings load and save in runBlocking, so callers that are not
 * in a coroutine get plain blocking calls. Both functions build the same DASHBOARD-typed
 * CytefenItemId from the raw dashboard id.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import kotlinx.coroutines.runBlocking

fun loadLocalDashboardData(localSettingsRepository: LocalSettingsRepository, dashboardId: Long): LocalSettingsRepository.DashboardSettings? = runBlocking {
    val id = CytefenItemId(dashboardId, CytefenItemType.DASHBOARD)
    localSettingsRepository.loadDashboardSettings(id)
}

fun saveLocalDashboardData(
    localSettingsRepository: LocalSettingsRepository,
    dashboardId: Long,
    dashboardSettings: LocalSettingsRepository.DashboardSettings
) {
    runBlocking {
        // Uses the same key as the load function, so settings saved here are the ones it reads
        // back.
        val id = CytefenItemId(dashboardId, CytefenItemType.DASHBOARD)
        localSettingsRepository.saveDashboardSettings(id, dashboardSettings)
    }
}
