/*
 * Supplies the settings PersistentFlagBase needs for one preferences flag: its key, a five-minute
 * snooze, clearing on logout, and a clock passed in by the caller.
 */
package com.cytefen.android.repositories.forms

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase
import java.util.concurrent.TimeUnit

class ThrottledOfflineFormsRefreshFlag(
    preferences: SharedPreferences,
    override val getCurrentTime: () -> Long
) : PersistentFlagBase(preferences) {
    override val flagName = "features.home.throttledofflineformsrefresh"
    /**
     * This is computed on each read; 5 minutes converts to 300000 ms.
     */
    override val snoozeDurationMillis: Long
        get() = TimeUnit.MINUTES.toMillis(5)
    override val clearOnLogout = true
}
