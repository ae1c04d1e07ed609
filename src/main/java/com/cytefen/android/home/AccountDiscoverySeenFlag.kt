package com.cytefen.android.home

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase

/**
 * Persistent flag recording whether account discovery was seen; cleared on logout.
 */
class AccountDiscoverySeenFlag(preferences: SharedPreferences) : PersistentFlagBase(preferences) {
    /**
     * Cleared on logout, so the next login starts as if account discovery was not seen.
     */
    override val clearOnLogout = true
    override val flagName: String = "features.home.accountdiscovery"
}
