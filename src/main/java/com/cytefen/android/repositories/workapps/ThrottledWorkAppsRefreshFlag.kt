package com.cytefen.android.repositories.workapps

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase
import java.util.concurrent.TimeUnit

/** Used to throttle api requests to getWorkApps, ensure it doesn't get called too often **/
class ThrottledWorkAppsRefreshFlag(preferences: SharedPreferences,
                                   override val getCurrentTime: () -> Long) :
    PersistentFlagBase(preferences) {

    override val flagName = "features.home.throttledworkappsrefresh"
    /**
     * Set so the throttle does not carry over from one login to the next.
     */
    override val clearOnLogout = true
    /**
     * Five minutes, i.e. 300,000 ms, between allowed refreshes.
     */
    override val snoozeDurationMillis: Long? get() = TimeUnit.MINUTES.toMillis(5)
}
