/*
 * Defines a persisted flag kept in the given preferences under a fixed key, marked to be cleared
 * on logout, with a five-minute snooze; PersistentFlagBase decides how these values are used.
 */
package com.cytefen.android.repositories.notifications

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase
import java.util.concurrent.TimeUnit

class ThrottledNotificationsRefreshFlag(preferences: SharedPreferences) : PersistentFlagBase(preferences) {

    override val flagName: String = "features.home.throttlednotificationsrefresh"

    override val clearOnLogout: Boolean = true

    /**
     * Computed on each read, as five minutes converted to 300,000 milliseconds.
     */
    override val snoozeDurationMillis: Long?
        get() = TimeUnit.MINUTES.toMillis(5)
}
