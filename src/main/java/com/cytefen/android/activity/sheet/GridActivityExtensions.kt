/*
 * Each time the activity reaches the resumed state, parses the stored build version, builds a
 * deprecation-rule use case from it and the device SDK level, and passes that to a use case that
 * may show the upgrade screen.
 */
package com.cytefen.android.activity.sheet

import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.cytefen.mobileshared.version.SoftwareVersion
import kotlinx.coroutines.launch

fun GridActivity.checkForForcedUpgrades() {
    this.launch {
        this@checkForForcedUpgrades.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // With no stored build version this pass is skipped; the block runs again on the next
            // resume.
            val buildVersion = appSettingsProvider.buildVersion ?: return@repeatOnLifecycle
            val softwareVersion = SoftwareVersion.fromVersionString(buildVersion)
            val getEarliestDeprecationRuleUseCase =
                this@checkForForcedUpgrades.m_getEarliestDeprecationRuleUseCaseFactory.create(
                    softwareVersion,
                    Build.VERSION.SDK_INT
                )

            val conditionallyDisplayUpgradeScreenUseCase =
                this@checkForForcedUpgrades.m_conditionallyDisplayUpgradeScreenUseCaseFactory.create(
                    this@checkForForcedUpgrades,
                    getEarliestDeprecationRuleUseCase
                )

            conditionallyDisplayUpgradeScreenUseCase()
        }
    }

}
