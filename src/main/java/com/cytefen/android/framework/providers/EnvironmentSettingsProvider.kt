package com.cytefen.android.framework.providers

import com.cytefen.android.framework.model.ServerRegion

/**
 * Allows the current environment to be changed
 */
interface EnvironmentSettingsProvider {
    /**
     * The web url based on current logged in user.
     */
    val webUrl: String

    /**
     * The current server region
     */
    fun getServerRegion(): ServerRegion

    /**
     * Recomputed from getServerRegion() on every call and never cached. It is true only for
     * ServerRegion.GOV_US, so it follows updateServerRegion through that getter.
     */
    fun isGovEnvironment(): Boolean = getServerRegion() == ServerRegion.GOV_US

    /**
     * Update the current server region
     */
    fun updateServerRegion(region: ServerRegion)

    /**
     * Set the last logged in region
     */
    fun setLastLoginServerRegion(region: ServerRegion)

    /**
     * Returns the personal sheets folder database id of the current logged-in user.
     */
    fun getPersonalSheetsFolderDatabaseId(): String?

    /**
     * Returns the personal sheets folder database type of the current logged-in user.
     */
    fun getPersonalSheetsFolderDatabaseType(): String?
}
