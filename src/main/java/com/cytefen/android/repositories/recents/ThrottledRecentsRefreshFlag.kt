/*
 * Defines a persisted flag for throttled recents refreshes by giving PersistentFlagBase, over the
 * given preferences, its name, snooze length and logout behavior.
 */
package com.cytefen.android.repositories.recents

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase
import java.util.concurrent.TimeUnit

class ThrottledRecentsRefreshFlag(
    preferences: SharedPreferences,
    override val getCurrentTime: () -> Long
) : PersistentFlagBase(preferences) {
    override val flagName: String
        get() = "features.home.throttledrecentsrefresh"

    /**
     * Five minutes, which is 300,000 milliseconds; the current time comes from the injected
     * getCurrentTime.
     */
    override val snoozeDurationMillis: Long?
        get() = TimeUnit.MINUTES.toMillis(5)

    override val clearOnLogout = true
}
