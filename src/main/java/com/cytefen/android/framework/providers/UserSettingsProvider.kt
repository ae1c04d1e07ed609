/*
 * Exposes read-only user settings: two feature flags, nullable email and names, the server locale,
 * and a locale-mismatch check.
 */
package com.cytefen.android.framework.providers

import java.util.Locale

interface UserSettingsProvider {
    val isWorkAppsEnabled: Boolean
    val isPortfolioWorkAppsEnabled: Boolean
    val emailAddress: String?
    val firstName: String?
    val lastName: String?

    val serverLocale: Locale?
    fun checkForLocaleMismatch(): Boolean
}
