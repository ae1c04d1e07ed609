/*
 * Configures PersistentFlagBase over the given SharedPreferences with a fixed flag name and
 * clearOnLogout set to false.
 */
package com.cytefen.android.home

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase

class HomeDeprecationForceInitialRefreshForRelease24dot1(preferences: SharedPreferences) : PersistentFlagBase(preferences) {
    override val flagName = "features.home.homedeprecationforcerefresh24dot1"
    override val clearOnLogout = false
}
