package com.cytefen.android.repositories.home

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase
import java.util.concurrent.TimeUnit

/** Throttles the Favorites refresh of home: once snoozed, get() is false for five minutes. */
data class ThrottledFavoritesRefreshFlag(
    val preference: SharedPreferences,
    override val getCurrentTime: () -> Long
) : PersistentFlagBase(preference) {
    override val flagName = "features.home.throttledfavoritesrefresh"
    override val clearOnLogout = true
    override val snoozeDurationMillis: Long? get() = TimeUnit.MINUTES.toMillis(5)
}
