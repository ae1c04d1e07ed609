package com.cytefen.android.home.common

import androidx.navigation.fragment.navArgs

import com.cytefen.android.ux.AlertDialogFragment

class NavAlertDialogFragment : AlertDialogFragment() {

    val safeArgs: NavAlertDialogFragmentArgs by navArgs()

    /**
     * Zero is the default from the navigation args and means no title, so null is returned instead
     * of a resource id.
     */
    override fun getTitleResId() = if (safeArgs.titleResId == 0) {
        null
    } else {
        safeArgs.titleResId
    }

    override fun getMessageResId() = safeArgs.messageResId

    override fun getShowCancel() = false
}
