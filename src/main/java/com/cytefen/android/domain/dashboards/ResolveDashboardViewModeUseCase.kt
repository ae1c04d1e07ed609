/*
 * Keeps a dashboard's stored view mode in step with the remote priority list for the device class,
 * tablet or mobile. When the remote string differs from the stored one, the first recognised mode
 * in it is saved as the last view mode, together with the new string, and the call returns true.
 * Otherwise nothing is written. runBlocking holds the calling thread until this finishes.
 */
package com.cytefen.android.domain.dashboards

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.cytefen.android.model.Dashboard
import com.cytefen.android.model.ViewMode
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.android.util.ScreenUtil
import kotlinx.coroutines.runBlocking

class ResolveDashboardViewModeUseCase(
    private val accountInfoRepository: AccountInfoRepository,
    private val localSettingsRepository: LocalSettingsRepository,
    private val applicationContext: Context
) {
    operator fun invoke(dashboard: Dashboard): Boolean {
        return runBlocking {
            val isTablet = ScreenUtil.isTablet(applicationContext)
            val remoteDashboardViewModePriorities = getFeatureFlagDashboardViewModePriorities(isTablet)

            // With no remote priorities there is nothing to compare, so any stored settings stay
            // untouched and the result is false.
            if (remoteDashboardViewModePriorities.isNullOrEmpty()) return@runBlocking false

            val dashboardId = dashboard.locator.last
            val localSettings = localSettingsRepository.loadDashboardSettings(dashboardId)
            // A dashboard with no saved settings yields null here, which always counts as changed,
            // so its first visit writes settings.
            val remotePriorityHasChanged = localSettings?.storedViewModePriorities != remoteDashboardViewModePriorities

            if (remotePriorityHasChanged) {
                val firstValidMode = getFirstValidViewMode(remotePriorities = remoteDashboardViewModePriorities)
                val updatedSettings = LocalSettingsRepository.DashboardSettings(
                    lastViewMode = firstValidMode.modeId,
                    storedViewModePriorities = remoteDashboardViewModePriorities
                )
                localSettingsRepository.saveDashboardSettings(dashboardId, updatedSettings)
            }
            remotePriorityHasChanged
        }
    }

    /**
     * Removes all whitespace, splits on commas and takes the first entry that ViewMode.getMode
     * resolves. For example, "a , b" becomes ["a","b"], and if neither resolves the result is
     * Desktop.
     */
    @VisibleForTesting
    fun getFirstValidViewMode(remotePriorities: String): ViewMode =
        remotePriorities.replace("\\s".toRegex(), "")
            .split(",")
            .asSequence()
            .mapNotNull { ViewMode.getMode(it) }
            .firstOrNull() ?: ViewMode.Desktop

    @VisibleForTesting
    fun getFeatureFlagDashboardViewModePriorities(isTablet: Boolean) =
        if (isTablet) accountInfoRepository.getDefaultDashboardLayoutsForTablet()
        else accountInfoRepository.getDefaultDashboardLayoutsForMobile()
}
