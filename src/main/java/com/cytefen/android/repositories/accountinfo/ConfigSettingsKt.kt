/*
 * Builds a ConfigSettings from the ConfigSettingsResults DTO. Each of the six properties is read
 * through asStringOrNull under its own fixed key, so the keys here must match the names the
 * results use.
 */
@file:JvmName("ConfigSettingsKt")

package com.cytefen.android.repositories.accountinfo

import com.cytefen.android.apiclientprovider.dto.ConfigSettingsResults

private const val WORK_APPS_CONVERGENCE_ENABLED_VERSION = "MOBILE_WORKAPPS_CONVERGENCE_ENABLED_VERSION_ANDROID"
private const val WORK_APPS_CONVERGENCE_USE_SOLUTIONS_ENABLED_VERSION =
    "MOBILE_WORKAPPS_CONVERGENCE_USE_SOLUTIONS_ENABLED_VERSION_ANDROID"

/**
 * The argument names map each key to its property, so a key paired with the wrong argument would
 * silently fill the wrong setting.
 */
fun ConfigSettingsResults.toConfigSettings(): ConfigSettings {
    return ConfigSettings(
        workAppsConvergenceEnabledVersion = asStringOrNull(WORK_APPS_CONVERGENCE_ENABLED_VERSION),
        workAppsConvergenceUseSolutionsEnabledVersion = asStringOrNull(WORK_APPS_CONVERGENCE_USE_SOLUTIONS_ENABLED_VERSION),
        continuousSaveEnabledVersion = asStringOrNull("MOBILE_CONTINUOUS_SAVE_ENABLED_VERSION_ANDROID"),
        continuousSaveToggleEnabledVersion = asStringOrNull("MOBILE_CONTINUOUS_SAVE_TOGGLE_ENABLED_VERSION_ANDROID"),
        decoupledSearchApiVersion = asStringOrNull("MOBILE_DECOUPLED_SEARCH_API_VERSION_ANDROID"),
        mobileTotpLoginEnabledVersion = asStringOrNull("MOBILE_TOTP_LOGIN_ENABLED_VERSION_ANDROID")
    )
}
