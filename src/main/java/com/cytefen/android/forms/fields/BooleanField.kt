/*
 * Shows a single checkbox field that fits into NativeForm as a FormField. The label is drawn
 * either above the box or as the checkbox's own text. An optional state drawable gives separate
 * images for checked, error and default states. Taps report the new checked state to the Listener.
 * setCellValue only updates the view and never calls the Listener back. Errors show a message bar
 * and mark the checkbox as activated.
 */
package com.cytefen.android.forms.fields

import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.checkbox.MaterialCheckBox
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.R
import com.cytefen.android.forms.databinding.NativeFormBooleanFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.BooleanFieldDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.view.MultipleTouchDelegate

class BooleanField(
        fieldsContainer: ViewGroup,
        inflater: LayoutInflater,
        val _fieldDefinition: BooleanFieldDefinition,
        val _listener: Listener
): NativeForm.FormField {
    override val rootView: View
        get() = binding.root
    /**
     * Error state is read back from the bar's visibility, which only errorStateUI changes.
     */
    override val isShowingError: Boolean
        get() = binding.errorBar.root.visibility == View.VISIBLE

    val context = fieldsContainer.context
    val binding = NativeFormBooleanFieldBinding.inflate(inflater, fieldsContainer, false)

    init {
        initLabels()
        initCheckBox()
    }

    /**
     * Any FormValue other than FormBoolean fails the cast below with a ClassCastException.
     */
    override fun setCellValue(value: FormValue) {
        if (_fieldDefinition.usesCustomDrawable) {
            binding.checkbox.apply {
                // Replace image
                val fieldContext = this@BooleanField.context
                // A StateListDrawable uses the first state that matches, in the order added. A
                // checked box in error therefore shows the true image, and only an unchecked box
                // in error shows the error image. WILD_CARD matches everything, so it has to come
                // last.
                val stateList = StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_checked), ContextCompat.getDrawable(fieldContext, _fieldDefinition.trueResourceId))
                    addState(intArrayOf(android.R.attr.state_activated), ContextCompat.getDrawable(fieldContext, _fieldDefinition.errorResourceId))
                    addState(StateSet.WILD_CARD, ContextCompat.getDrawable(fieldContext, _fieldDefinition.falseResourceId))
                }
                // Material theme colours are turned off so they are not tinted over the custom
                // images.
                buttonDrawable = stateList
                (this as MaterialCheckBox).setUseMaterialThemeColors(false)
            }
        }

        // Setting isChecked in code does not fire the click listener, so loading a value does not
        // notify the Listener.
        binding.checkbox.isChecked = (value as FormValue.FormBoolean).value
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    private fun initLabels() {
        val label = _fieldDefinition.getLabel(binding.root.context)
        val labelBinding = NativeFormsLabelBinding.bind(binding.root)
        initLabelView(
            labelBinding.label,
            labelBinding.description,
            label,
            _fieldDefinition.description)
        // The label moves onto the checkbox text, which places it beside the box. The description
        // view is left as it is.
        if (_fieldDefinition.isLabelAfter) {
            labelBinding.label.visibility = View.GONE
            binding.checkbox.text = label
        }
    }

    fun initCheckBox() {
        binding.checkbox.setOnClickListener {
            // The click listener runs after the checkbox has toggled, so isChecked is already the
            // new value.
            _listener.onCheckedValueChanged(binding.checkbox.isChecked)
        }

        // Extend checkbox click area; the left side is only extended when there is no label
        val extendedSize = context.resources.getDimensionPixelSize(R.dimen.native_forms_boolean_extended_click_area)
        // The enlarged hit box is set on the parent, which then forwards touches inside it to the
        // checkbox. Any earlier touchDelegate on that parent is replaced.
        val delegate = MultipleTouchDelegate(binding.checkbox.parent as View)
        // With a non-empty label, 0 is passed as the third size, so that side is not extended.
        val isWideForm = !_fieldDefinition.getLabel(binding.root.context).isNullOrEmpty()
        delegate.addExpandedHitBox(binding.checkbox, extendedSize, extendedSize, if (isWideForm) 0 else extendedSize, extendedSize)
        (binding.checkbox.parent as View).touchDelegate = delegate
    }

    private fun errorStateUI(error: FormError?) {
        binding.errorBar.apply {
            if (error != null) {
                // Turn on error bar
                errorMessageText.text = error.getString(binding.root.context)
                root.visibility = View.VISIBLE
            } else {
                // Also turn off error bar
                root.visibility = View.GONE
            }
        }
        // Activation follows the error in both cases, which the custom drawable's activated state
        // relies on.
        binding.checkbox.isActivated = error != null
    }

    interface Listener {
        fun onCheckedValueChanged(isChecked: Boolean)
    }
}
