/*
 * Stores the try-dialog flag in default shared preferences under a fixed key, kept across logout,
 * with a seven-day snooze duration.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import androidx.preference.PreferenceManager
import com.cytefen.android.util.PersistentFlagBase
import java.util.concurrent.TimeUnit

internal class TryDialogShowFlag(context: Context) :
    PersistentFlagBase(
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    ) {
    override val flagName = "cytefen.mobile_view.try_dialog"

    /**
     * Matches the count of 3 that TryDialogController checks to pick the remind-me-later label.
     */
    override val startingCount: Int = 3

    override val clearOnLogout = false

    override val snoozeDurationMillis: Long = TimeUnit.DAYS.toMillis(7)
}
