package com.cytefen.android.ux

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class ConfirmDialogFragment : DialogFragment() {

    /**
     * These properties live in the arguments bundle, and requireArguments throws if it is absent.
     * A missing title or message reads as an empty string.
     */
    var message : String
        set(value) = requireArguments().putString(KEY_MESSAGE, value)
        get() = requireArguments().getString(KEY_MESSAGE, "")

    var title: String
        set(value) = requireArguments().putString(KEY_TITLE, value)
        get() = requireArguments().getString(KEY_TITLE, "")

    var positiveButtonText: String
        set (value) {
            requireArguments().putString(KEY_BUTTON_TEXT, value)
        }
        get() {
            // Without stored text the button falls back to the platform OK label, which needs the
            // fragment attached to a context.
            return requireArguments().getString(KEY_BUTTON_TEXT, requireContext().getString(android.R.string.ok))
        }

    /**
     * The cancel button shows unless it is explicitly turned off.
     */
    var showCancelButton : Boolean
        set (value) = requireArguments().putBoolean(KEY_CANCEL_BUTTON_VISIBILITY, value)
        get() = requireArguments().getBoolean(KEY_CANCEL_BUTTON_VISIBILITY, true)

    private lateinit var onSuccess: () -> Unit


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonText) { _, _ -> if (::onSuccess.isInitialized) onSuccess() }

        if (showCancelButton) {
            builder.setNegativeButton(android.R.string.cancel, null)
        }

        return builder.create()
    }

    companion object {
        private const val KEY_TITLE = "TITLE"
        private const val KEY_MESSAGE = "MESSAGE"
        private const val KEY_BUTTON_TEXT = "BUTTON_TEXT"
        private const val KEY_CANCEL_BUTTON_VISIBILITY = "CANCEL_BUTTON_VISIBILITY"
        fun newInstance(
            title: String? = null,
            message: String? = null,
            positiveButtonText: String? = null,
            showCancelButton: Boolean = true,
            onSuccess: () -> Unit
        ) = ConfirmDialogFragment().apply {
            // The bundle must exist before the setters below run. Null arguments leave their
            // getters' defaults in effect.
            arguments = Bundle()
            title?.let { this.title = it }
            message?.let { this.message = it }
            positiveButtonText?.let { this.positiveButtonText = it }

            this.showCancelButton = showCancelButton
            this.onSuccess = onSuccess
        }
    }
}
