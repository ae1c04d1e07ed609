/*
 * Shows a single-line text edit dialog and reports the entered text and a checkbox state to a
 * callback. newInstance stores each display setting in the arguments bundle through the private
 * setters, while the callback is kept only in a field. onCreateDialog builds the AlertDialog with
 * its title, optional message and buttons. onCreateView then inflates the binding, and
 * onViewCreated gives that view to the dialog, fills in the default text and checkbox state, and
 * keeps the positive button enabled only while the text is not blank. Pressing the positive button
 * passes the text and checkbox state to the callback.
 */
package com.cytefen.android.ux

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.ux.databinding.DialogNameChangeBinding

/**
 * Convenience dialog for simple text change
 *
 * @param titleTextResId Title string res
 * @param messageTextResId Message string res
 * @param defaultValue Default value
 * @param checkboxLabelTextResId Checkbox label string res, if [checkboxLabelTextResId] is 0, then hide it
 * @param checkboxDefaultValue Checkbox default checked state
 * @param positiveButtonTextResId Positive button text string res
 * @param onSuccess The callback implementation that runs on successfully dismissing the dialog
 * with the text entered in it
 */
class NameChangeDialogFragment : DialogFragment() {

    lateinit var itemName: EditText
    lateinit var checkbox: CheckBox

    lateinit var binding: DialogNameChangeBinding

    /**
     * The callback is not stored in the arguments. A fragment that the framework rebuilds through
     * its no-argument constructor therefore has no callback, and onResume dismisses it.
     */
    var onSuccess: ((String, Boolean) -> Unit)? = null

    /**
     * These properties read and write the arguments bundle, so requireArguments throws if they are
     * used before arguments are set. When a key is missing, the getters fall back to 0, an empty
     * string or false.
     */
    var titleTextResId: Int
        get() = requireArguments().getInt("TITLE", 0)
        private set(@StringRes value) {
            requireArguments().putInt("TITLE", value)
        }

    var messageTextResId: Int
        get() = requireArguments().getInt("MESSAGE", 0)
        private set(@StringRes value) {
            requireArguments().putInt("MESSAGE", value)
        }

    var positiveButtonTextResId: Int
        get() = requireArguments().getInt("POSITIVE_BUTTON_TEXT", 0)
        private set(@StringRes value) {
            requireArguments().putInt("POSITIVE_BUTTON_TEXT", value)
        }

    var defaultValue: String
        get() = requireArguments().getString("DEFAULT_VALUE", "")
        private set(defaultValue) = requireArguments().putString("DEFAULT_VALUE", defaultValue)

    var checkboxTitleTextResId: Int
        get() = requireArguments().getInt("CHECKBOX_LABEL", 0)
        private set(@StringRes checkboxTitleTextResId) {
            requireArguments().putInt("CHECKBOX_LABEL", checkboxTitleTextResId)
        }

    var checkboxDefaultValue: Boolean
        get() = requireArguments().getBoolean("CHECKBOX_DEFAULT_VALUE")
        private set(isChecked) {
            requireArguments().putBoolean("CHECKBOX_DEFAULT_VALUE", isChecked)
        }

    override fun onResume() {
        super.onResume()
        // Without a callback there is nothing to report the result to
        if (onSuccess == null) {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogNameChangeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * This runs after onCreateDialog, which built the dialog without a view, so the inflated
     * layout is given to the AlertDialog here, before the dialog is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (dialog as AlertDialog).setView(view)

        itemName = binding.itemName

        itemName.setText(defaultValue)
        // Selecting all of the default text lets the first keystroke replace it.
        itemName.selectAll()

        itemName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // No-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // getButton may return null before the dialog has created its buttons, hence the
                // safe call. Once the dialog is shown, the button follows each edit; for example,
                // typing only spaces disables it.
                val positiveButton = (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton?.isEnabled = verifyInput(s)
            }

            override fun afterTextChanged(s: Editable) {
                // No-op
            }
        })

        checkbox = binding.checkbox
        checkbox.isChecked = checkboxDefaultValue

        // A label id of 0 hides the checkbox, but its checked state is still set above and still
        // reported to onSuccess.
        if (checkboxTitleTextResId == 0) {
            checkbox.visibility = View.GONE
        } else {
            checkbox.setText(checkboxTitleTextResId)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(requireContext())
            .setTitle(titleTextResId)

        // The default of 0 means no message, so only a positive resource id adds one.
        if (messageTextResId > 0) {
            dialogBuilder.setMessage(messageTextResId)
        }

        // itemName and checkbox are assigned in onViewCreated, which runs before the user can
        // press this button.
        dialogBuilder.setPositiveButton(positiveButtonTextResId) { _, _ ->
            onSuccess?.invoke(itemName.text.toString(), checkbox.isChecked)
        }
            .setNegativeButton(android.R.string.cancel, null)

        val dialog = dialogBuilder.create()

        // The starting enabled state is set when the dialog shows, because the text watcher fires
        // only on later edits. A blank default value therefore starts with the button disabled.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled =
                verifyInput(binding.itemName.text)
            with(binding.itemName) {
                // Focus and the keyboard are requested 50 ms later through the view's message
                // queue, after this show callback has returned.
                postDelayed(
                    Runnable {
                        requestFocus()
                        KeyboardUtil.showKeyboardForView(this)
                    },
                    50
                )
            }
        }

        return dialog
    }

    companion object {
        fun newInstance(
            @StringRes titleTextResId: Int,
            @StringRes messageTextResId: Int = 0,
            defaultValue: String = "",
            @StringRes checkboxLabelTextResId: Int = 0,
            checkboxDefaultValue: Boolean = false,
            @StringRes positiveButtonTextResId: Int = android.R.string.ok,
            onSuccess: (String, Boolean) -> Unit
        ): NameChangeDialogFragment {
            val fragment = NameChangeDialogFragment()
            // This must come before the setters below, because they all write into this bundle
            // through requireArguments.
            fragment.arguments = Bundle()

            fragment.titleTextResId = titleTextResId
            fragment.messageTextResId = messageTextResId
            fragment.positiveButtonTextResId = positiveButtonTextResId
            fragment.defaultValue = defaultValue
            fragment.checkboxTitleTextResId = checkboxLabelTextResId
            fragment.checkboxDefaultValue = checkboxDefaultValue
            fragment.onSuccess = onSuccess

            return fragment
        }

        /**
         * Example: null, "" and "   " give false, while " a" gives true.
         */
        internal fun verifyInput(input: CharSequence?): Boolean {
            if (input.isNullOrBlank()) {
                return false
            }

            return true
        }
    }
}
