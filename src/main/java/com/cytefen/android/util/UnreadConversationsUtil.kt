package com.cytefen.android.util

import com.cytefen.android.SharedPreferencesManager
import com.cytefen.mobileshared.version.SoftwareVersion
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

private val BASELINE_VERSION = SoftwareVersion(9, 5, 0, 0)

/**
 * A stored -1 means the base time is unset; once set, this function never changes it.
 */
fun setUnreadConversationBaseTime(
    sharedPrefs: SharedPreferencesManager,
    lastRunVersion: SoftwareVersion?,
) {
    // if the base time is already set, then don't change it.
    if (sharedPrefs.unreadConversationBaseTime != -1L) return

    // If last run version is older than the baseline, set the base time to now.
    if (lastRunVersion != null && lastRunVersion.compareTo(BASELINE_VERSION) < 0) {
        sharedPrefs.unreadConversationBaseTime = DateTime(DateTimeZone.UTC).millis
        return
    }

    // no last run version, or a last run version at or after the baseline
    sharedPrefs.unreadConversationBaseTime = 0
}

fun getUnreadConversationBaseTime(sharedPrefs: SharedPreferencesManager): Long {
    return  sharedPrefs.unreadConversationBaseTime
}
