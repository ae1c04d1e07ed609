/*
 * Turns offline availability of a home item on or off, depending on its item type, and then
 * records the new flag in the home repository's local item. The invoke operator sends forms and
 * dashboards to their own methods. When turning availability on, the offline copy is saved first,
 * and the local flag only changes if that save succeeds.
 */
package com.cytefen.android.domain.home

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.repositories.dashboards.DashboardRepository
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository

class MakeItemAvailableOfflineUseCase(
    private val formsRepository: FormsRepository,
    private val dashboardRepository: DashboardRepository,
    private val homeRepository: HomeRepository
    ) {

    /**
     * Any item type other than FORM or DASHBOARD is left untouched, and the call reports false.
     */
    suspend operator fun invoke(id: CytefenItemId, availableOffline: Boolean, queryParams: String? = null) : Boolean {
        return when(id.itemType) {
            CytefenItemType.FORM -> makeFormAvailableOffline(id, queryParams, availableOffline)
            CytefenItemType.DASHBOARD -> makeDashboardAvailableOffline(id, availableOffline)
            else -> false
        }
    }

    suspend fun makeFormAvailableOffline(id: CytefenItemId, queryParams: String?, availableOffline: Boolean): Boolean {
        when (availableOffline) {
            true -> {
                // A null queryParams is passed as an empty string, and forms are keyed by stringId
                // rather than numericId.
                val isSaved = formsRepository.saveOfflineForm(id.stringId, queryParams ?: "")
                if (isSaved) homeRepository.updateLocalItem(id, isAvailableOffline = availableOffline)
                else return false
            }
            // Removal runs before the local update, and no result from the removal is checked
            // before returning true.
            false -> {
                // delete & update db
                formsRepository.removeOfflineForm(id.stringId)
                homeRepository.updateLocalItem(id, isAvailableOffline = availableOffline)
            }
        }
        return true
    }

    suspend fun makeDashboardAvailableOffline(id: CytefenItemId, availableOffline: Boolean): Boolean {
        when (availableOffline) {
            true -> {
                // Dashboards are keyed by numericId, and a failed save returns early, so the local
                // item keeps its old flag.
                val isSaved = dashboardRepository.fetchAndSaveDashboardOffline(id.numericId)
                if (isSaved) homeRepository.updateLocalItem(id, isAvailableOffline = availableOffline)
                else return false
            }
            false -> {
                // delete & update db
                dashboardRepository.removeOfflineDashboard(id.numericId)
                homeRepository.updateLocalItem(id, isAvailableOffline = availableOffline)
            }
        }
        return true
    }

}
