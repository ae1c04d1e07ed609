package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import androidx.preference.PreferenceManager
import com.cytefen.android.util.PersistentFlagBase

/**
 * Whether the mobile view's first-time-use tooltip is still to be shown: it is, until the user
 * dismisses it. Kept in the default shared preferences, across logout.
 */
internal class MobileViewFirstTimeUseTooltipFlag(context: Context) :
    PersistentFlagBase(PreferenceManager.getDefaultSharedPreferences(context)) {

    override val flagName = "cytefen.mobile_view.first_time_use_tooltip"

    override val clearOnLogout = false
}
