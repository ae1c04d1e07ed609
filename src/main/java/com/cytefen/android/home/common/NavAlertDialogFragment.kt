package com.cytefen.android.home.common

import androidx.navigation.fragment.navArgs

import com.cytefen.android.ux.AlertDialogFragment

/**
 * Alert dialog whose message and optional title come from its navigation arguments; a titleResId
 * of 0 means no title, and the cancel button is always hidden.
 */
class NavAlertDialogFragment : AlertDialogFragment() {

    val safeArgs: NavAlertDialogFragmentArgs by navArgs()

    override val titleResId: Int?
        get() = if (safeArgs.titleResId == 0) {
            null
        } else {
            safeArgs.titleResId
        }

    override val messageResId: Int
        get() = safeArgs.messageResId

    override val showCancel: Boolean
        get() = false
}
