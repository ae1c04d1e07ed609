package com.cytefen.android.framework.providers

import android.content.res.Configuration
import com.cytefen.mobileshared.version.SoftwareVersion

/**
 * Application-wide settings through which major configuration parameters can be set.
 */

interface AppSettingsProvider {
    /**
     * The version string for the application.
     */
    val buildVersion: String?

    /**
     * The build counter.
     */
    val buildNumber: String?

    /**
     * The URL for the server to which API calls should be directed.
     */
    val serverUrl: String

    /**
     * The URL for the server to which Work Apps API calls should be directed.
     */
    val workAppsServerUrl: String

    /**
     * The last version of the app that the user ran.
     */
    fun getLastRunVersion(): SoftwareVersion?

    fun setLastRunVersion(value: SoftwareVersion)


    /**
     * Returns the Configuration the app supplies in place of the device's own.
     */
    fun getOverridenDeviceConfiguration(): Configuration
    val shouldSkipIntros: Boolean
    /**
     * Whether the rate-us option may send the user to the Play Store.
     */
    val rateUsOnPlayStoreSupported: Boolean
}
