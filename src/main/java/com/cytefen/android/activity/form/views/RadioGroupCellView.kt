/*
 * Builds one form cell from an inflated radio-group layout, holding a label, one radio button per
 * option of the field and an error bar. User taps are turned into an option index by finding the
 * checked button's position in the button list, and that index is handed to the listener. Values
 * pushed in through setCellValue check the matching button while a flag is raised, so that change
 * is not echoed back to the listener. setError shows or hides the error bar and marks the buttons
 * activated while an error is present.
 */
package com.cytefen.android.activity.form.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.cytefen.android.R
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormValue
import com.cytefen.android.activity.form.RadioGroupField

class RadioGroupCellView(
    fieldsContainer: ViewGroup,
    private val _inflater: LayoutInflater,
    private val _field: RadioGroupField,
    private val _listener: Listener
) : NativeFormView.DisplayCellValue {

    private val rootView: View
    /**
     * Raised only around programmatic check calls, so the checked-change listener ignores the
     * change they cause.
     */
    private var _doNotPropagateCheckedChangeEvent: Boolean = false
    /**
     * Kept in option order, so a button's position here is the index reported to the listener and
     * the index accepted by updateSelected.
     */
    private val _radioButtons = ArrayList<RadioButton>()
    private val _context: Context

    init {
        val layout = R.layout.native_form_radiogroup_field
        val container = fieldsContainer
        rootView = _inflater.inflate(layout, container, false)
        _context = fieldsContainer.context

        rootView.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(
            { _, viewId ->
                if (_doNotPropagateCheckedChangeEvent) {
                    return@setOnCheckedChangeListener
                }
                // Maps the checked view id back to an option index by linear search; if the third
                // button is checked, index 2 is reported.
                for (i in _radioButtons.indices) {
                    val radioItem = _radioButtons[i]
                    if (radioItem.id != viewId) {
                        continue
                    }

                    _listener.onItemClicked(i)
                    return@setOnCheckedChangeListener
                }

                // Reached when the checked id matches none of the buttons in the list.
                throw IllegalStateException()
            }
        )

        initLabels()
        initRadioGroup()
    }

    override fun getRootView(): View {
        return rootView
    }

    /**
     * Blank values leave the current check untouched; any value type not handled here fails the
     * check.
     */
    override fun setCellValue(value: FormValue) {
        when (value) {
            is FormValue.FormStringOption -> {
                updateSelected(value.index)
            }
            is FormValue.FormContactOption -> {
                updateSelected(value.index)
            }
            is FormValue.FormBlank -> {
            }
            else -> {
                check(false)
            }
        }
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    private fun initRadioGroup() {
        val options: List<String> = _field.options
        val count = options.size
        val bottomMargin = _context.resources.getDimensionPixelSize(R.dimen.radio_group_vertical_margin)

        for (i in 0 until count) {
            // Each option is inflated without being attached, then added to the group at
            // wrap-content size.
            val radioButton = _inflater.inflate(R.layout.native_form_radio_option, rootView.findViewById<RadioGroup>(R.id.radio_group), false) as RadioButton
            radioButton.text = _field.options[i]

            // Images are indexed in step with the options, so the list needs at least as many
            // entries as there are options.
            val iconIds: List<Int>? = _field.images
            if (iconIds != null) {
                radioButton.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0)
            }

            rootView.findViewById<RadioGroup>(R.id.radio_group).addView(radioButton, WRAP_CONTENT, WRAP_CONTENT)

            // Only gaps between buttons get spacing: with 3 options, buttons 0 and 1 get the
            // bottom margin and the last gets none.
            if (i != count - 1) {
                // Read after addView, which gives the button the group's own layout params, so the
                // cast holds.
                val layoutParams: ViewGroup.LayoutParams = radioButton.layoutParams
                (layoutParams as RadioGroup.LayoutParams).bottomMargin = bottomMargin
            }

            _radioButtons.add(radioButton)
        }
    }

    private fun initLabels() {
        initLabelView(rootView, _field.getLabel(rootView.context), _field.description)
    }

    private fun updateSelected(index: Int) {
        // A negative index means nothing is selected and leaves the group as it is; an index at or
        // past the option count would throw.
        if (index < 0) {
            return
        }

        val selectedItem: RadioButton = _radioButtons[index]
        // The flag is raised only for the duration of check, so the listener returns early and an
        // outside value is not reported as a tap.
        _doNotPropagateCheckedChangeEvent = true
        rootView.findViewById<RadioGroup>(R.id.radio_group).check(selectedItem.id)
        _doNotPropagateCheckedChangeEvent = false
    }

    private fun errorStateUI(error: FormError?) {
        if (error != null) {
            rootView.findViewById<TextView>(R.id.error_message_text).text = error.getString(rootView.context)
            rootView.findViewById<LinearLayout>(R.id.error_bar).visibility = View.VISIBLE
        } else {
            rootView.findViewById<LinearLayout>(R.id.error_bar).visibility = View.GONE
        }

        // Buttons are activated while an error exists and deactivated when it is cleared.
        for (radioButton in _radioButtons) {
            radioButton.isActivated = error != null
        }
    }

    interface Listener {
        fun onItemClicked(optionIndex: Int)
    }
}
