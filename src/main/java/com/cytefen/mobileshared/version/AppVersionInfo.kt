package com.cytefen.mobileshared.version

/**
 * Access information about the platform version of a process app.
 */
interface AppVersionInfo {

    /**
     * Version information to include in information sent to Cytefen App Servers.
     */
    val softwareVersion: SoftwareVersion
}
