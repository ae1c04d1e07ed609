/*
 * Configures PersistentFlagBase with a fixed flag name and clearOnLogout false, over the given
 * SharedPreferences.
 */
package com.cytefen.android.home

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase

class PushIntroDisplayedFlag(preferences: SharedPreferences) : PersistentFlagBase(preferences) {
    override val flagName = "features.home.pushintroshown"
    override val clearOnLogout = false
}
