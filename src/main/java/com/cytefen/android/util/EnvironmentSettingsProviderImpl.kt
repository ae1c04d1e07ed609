/*
 * Keeps the current server region and the region of the last login in memory. Both are loaded from
 * SharedPreferencesManager at construction and fall back to COMMERCIAL_US when a stored name is
 * missing or unknown. Changing the region writes the new name, resets region settings and then
 * notifies ServerRegionUpdater.
 */
package com.cytefen.android.util

import com.cytefen.android.AppController
import com.cytefen.android.SharedPreferencesManager
import com.cytefen.android.framework.model.ServerRegion
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider

class EnvironmentSettingsProviderImpl(
        private val _sharedPreferencesManager: SharedPreferencesManager,
        private val _regionUpdater: ServerRegionUpdater
) : EnvironmentSettingsProvider {

    private var serverRegion: ServerRegion = ServerRegion.COMMERCIAL_US
    private var lastLoginServerRegion: ServerRegion = serverRegion

    override fun getServerRegion(): ServerRegion = serverRegion

    override val webUrl: String get() = AppController.getInstance().webUrl.toString()

    override fun getPersonalSheetsFolderDatabaseId(): String? = when {
        isGovEnvironment() -> null
        else -> "-1"
    }

    override fun getPersonalSheetsFolderDatabaseType(): String? = null

    init {
        serverRegion = processServerRegionFromPreferences(_sharedPreferencesManager.serverRegionName)
        // Goes through the setter, so the parsed value is written back to preferences and a
        // missing or unknown name is stored as COMMERCIAL_US.
        setLastLoginServerRegion(processServerRegionFromPreferences(_sharedPreferencesManager.lastLoginServerRegionName))
    }

    override fun setLastLoginServerRegion(value: ServerRegion) {
        lastLoginServerRegion = value
        _sharedPreferencesManager.setLastLoginServerRegionName(value.toString())
    }

    override fun updateServerRegion(region: ServerRegion) {
        // Re-selecting the current region returns early, leaving preferences and the updater
        // untouched.
        if (region == serverRegion) return

        serverRegion = region
        _sharedPreferencesManager.loadFields()
        _sharedPreferencesManager.setServerRegionName(serverRegion.toString())
        _sharedPreferencesManager.resetRegionSettings()
        // The updater is told last, after preferences already hold the new region.
        _regionUpdater.updateRegion(serverRegion)
    }

    /**
     * Example: "COMMERCIAL_US" maps to that constant, while null or a name matching no constant
     * exactly, since valueOf is case-sensitive, yields COMMERCIAL_US.
     */
    fun processServerRegionFromPreferences(regionName: String?): ServerRegion {
        return when (regionName) {
            null -> ServerRegion.COMMERCIAL_US
            else -> {
                try {
                    ServerRegion.valueOf(regionName)
                } catch (e: IllegalArgumentException) {
                    ServerRegion.COMMERCIAL_US
                }
            }
        }
    }
}
