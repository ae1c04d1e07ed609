/*
 * Turns the build version and the device SDK level into a deprecation-rule lookup, then runs the
 * use case that may show an upgrade screen.
 */
package com.cytefen.android.activity.workapp

import android.os.Build
import com.cytefen.mobileshared.version.SoftwareVersion

suspend fun WorkAppActivity.checkForForcedUpgrades() {
    // Without a known build version, no check runs.
    val buildVersion = appSettingsProvider.buildVersion ?: return
    val currentVersion = SoftwareVersion.fromVersionString(buildVersion)
    val gedruc = getEarliestDeprecationRuleUseCaseFactory.create(currentVersion, Build.VERSION.SDK_INT)
    val cdusuc = conditionallyDisplayUpgradeScreenUseCaseFactory.create(this, gedruc)

    cdusuc.invoke()
}
