package com.cytefen.android.ux

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

abstract class AlertDialogFragment : DialogFragment() {

    @get:StringRes
    abstract val titleResId: Int?

    @get:StringRes
    abstract val messageResId: Int

    abstract val showCancel: Boolean

    /**
     * Both buttons have a null listener, so either one only dismisses the dialog. The title is set
     * only when titleResId is non-null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext()).apply {
            if (titleResId != null) {
                setTitle(titleResId!!)
            }
            setMessage(messageResId)
            setPositiveButton(android.R.string.ok, null)
            if (showCancel) {
                setNegativeButton(android.R.string.cancel, null)
            }
        }
        return builder.create()
    }
}
