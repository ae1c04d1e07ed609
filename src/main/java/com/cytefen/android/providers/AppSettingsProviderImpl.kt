/*
 * Exposes app-level settings taken from AppController and the application context: server URLs,
 * version strings, an installer check, the configuration override and the last-run version kept in
 * shared preferences. Both version properties rely on the private toParts helper, so they return
 * null unless the version has exactly four dot-separated parts.
 */
package com.cytefen.android.providers

import android.content.Context
import android.content.res.Configuration
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.framework.providers.AppSettingsProvider
import com.cytefen.mobileshared.version.SoftwareVersion

class AppSettingsProviderImpl internal constructor(private val applicationContext: Context, private val appController: AppController) : AppSettingsProvider {
    override val serverUrl: String
        get() = appController.appUrl.toString()

    override val workAppsServerUrl: String
        get() = appController.workAppUrl.toString()

    override val buildVersion: String? get() {
        val version = appController.appInfo.appVersion
        val versionPieces = version.toParts()
        return versionPieces?.let {
            val (major, minor, point) = versionPieces
            "$major.$minor.$point"
        }
    }

    override val buildNumber: String? get() {
        val version = appController.appInfo.appVersion
        val versionPieces = version.toParts()
        return versionPieces?.get(3)?.let {
            if (versionPieces[3] == "0") "DEV" else it
        }
    }

    /**
     * True only when the recorded installer equals the Play Store package name; a null installer
     * name gives false.
     */
    override val rateUsOnPlayStoreSupported: Boolean get() {
        val installerPackageName = applicationContext.packageManager.getInstallerPackageName(applicationContext.packageName)
        return installerPackageName == "com.android.vending"
    }

    override fun getOverridenDeviceConfiguration(): Configuration {
        // Throws ClassCastException if the application context is not the Cytefen application.
        return (applicationContext as Cytefen).overridenConfiguration
    }

    override val shouldSkipIntros: Boolean
        get() = appController.shouldSkipIntros

    override fun getLastRunVersion(): SoftwareVersion? {
        return appController.sharedPreferences.lastRunVersion
    }

    override fun setLastRunVersion(value: SoftwareVersion) {
        appController.sharedPreferences.setLastRunVersion(value)
    }
}

/**
 * Splits the version's string form on dots and returns the pieces only when there are exactly
 * four; otherwise it returns null.
 */
private fun SoftwareVersion.toParts(): List<String>? {
    var parts: List<String>? = null
    this.toString().split('.').let {
        if (it.size == 4) { parts = it }
    }
    return parts
}
