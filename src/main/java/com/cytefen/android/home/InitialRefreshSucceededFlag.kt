/*
 * Configures PersistentFlagBase with its own flag name and clearOnLogout set to true.
 */
package com.cytefen.android.home

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase

class InitialRefreshSucceededFlag(preferences: SharedPreferences) : PersistentFlagBase(preferences) {
    override val flagName = "features.home.initialrefreshsucceeded"
    override val clearOnLogout = true
}
