/*
 * A persistent flag kept in SharedPreferences under a fixed name, with the clock injected through
 * the constructor for getCurrentTime.
 */
package com.cytefen.android.repositories.accountinfo

import android.content.SharedPreferences
import com.cytefen.android.util.PersistentFlagBase
import java.util.concurrent.TimeUnit

class SettingsRefreshFlag(
    preferences: SharedPreferences,
    override val getCurrentTime: () -> Long
) : PersistentFlagBase(preferences) {
    override val flagName: String = "components.repositories.settingsrefreshflag"

    /**
     * False means this flag is kept across logout.
     */
    override val clearOnLogout: Boolean = false

    /**
     * The snooze length is 7 days, which is 604,800,000 ms.
     */
    override val snoozeDurationMillis: Long
        get() = TimeUnit.DAYS.toMillis(7)
}
