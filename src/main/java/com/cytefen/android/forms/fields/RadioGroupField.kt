/*
 * Builds a radio-button form field from a RadioGroupFieldDefinition, with one button for each
 * option in the definition's order. When the user checks a button, the group's checked-change
 * listener turns the button id into an option index and reports it to the Listener. setCellValue
 * checks a button in code and raises a flag for that call, so the listener does not send the
 * change back out. setError shows or hides the error bar and marks every button as activated or
 * not.
 */
package com.cytefen.android.forms.fields

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.R
import com.cytefen.android.forms.databinding.NativeFormRadiogroupFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.RadioGroupFieldDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue

class RadioGroupField(
    fieldsContainer: ViewGroup,
    private val _inflater: LayoutInflater,
    private val _fieldDefinition: RadioGroupFieldDefinition,
    private val _listener: Listener
) : NativeForm.FormField {

    // --------------------------------------------------------------------------------------------
    // NativeForm.FormField interface members
    // --------------------------------------------------------------------------------------------

    override val rootView: View
        get() = binding.root

    /**
     * Reads the error bar's visibility, so this follows the most recent setError call.
     */
    override val isShowingError: Boolean
        get() = binding.errorBar.root.visibility == View.VISIBLE

    interface Listener {
        /** Called when the checked option changes. */
        fun onItemClicked(optionIndex: Int)
    }

    /**
     * Properties start up in the order they are declared, so binding, radioButtons and context are
     * ready before the init block below runs.
     */
    private val binding = NativeFormRadiogroupFieldBinding.inflate(_inflater, fieldsContainer, false)
    /**
     * Position in this list equals the option index, and both the checked-change listener and
     * updateSelected depend on that.
     */
    private val radioButtons = ArrayList<RadioButton>()
    private val context: Context = fieldsContainer.context
    // A radio group listener will send update events when the cell value is changed programmatically.
    // We do not want to do that so we gate everything on this flag state.
    private var doNotPropagateCheckedChangeEvent = false

    init {
        // The listener is attached before any buttons exist, but it is only called once a button
        // is checked.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (doNotPropagateCheckedChangeEvent) {
                return@setOnCheckedChangeListener
            }
            // Looks up the checked id among the added buttons, so the index matches the position
            // in the options list.
            val indexOfTappedRadioButton = radioButtons.indexOfFirst { it.id == checkedId }
            // A checked id that is not one of the added buttons, -1 included, is an illegal state
            // and throws.
            if (indexOfTappedRadioButton < 0) throw IllegalStateException()
            _listener.onItemClicked(indexOfTappedRadioButton)
        }

        initLabels()
        initRadioGroup()
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    private fun errorStateUI(error: FormError?) {
        if (error != null) {
            binding.errorBar.errorMessageText.text = error.getString(binding.root.context)
            binding.errorBar.root.visibility = View.VISIBLE
        } else {
            binding.errorBar.root.visibility = View.GONE
        }
        radioButtons.forEach {
            // Activated state is set on every button, so the buttons can be styled for the error
            // as well as the bar.
            it.isActivated = error != null
        }
    }

    /**
     * FormBlank leaves the current check as it is, and any other value type fails with error().
     */
    override fun setCellValue(value: FormValue) {
        when (value) {
            is FormValue.FormStringOption -> updateSelected(value.index)
            is FormValue.FormContactOption -> updateSelected(value.index)
            is FormValue.FormBlank -> {} // no-op
            else -> error("Check failed.")
        }
    }

    // --------------------------------------------------------------------------------------------
    // End of interface implementation
    // --------------------------------------------------------------------------------------------
    fun initRadioGroup() {
        val options = _fieldDefinition.options
        val radioGroupMargin =
            context.resources.getDimensionPixelSize(R.dimen.radio_group_vertical_margin)
        val count = options.size
        for (i in 0 until count) {
            val radioButton =
                _inflater.inflate(R.layout.native_form_radio_option, binding.radioGroup, false)
                        as RadioButton
            radioButton.text = options[i]

            // Add the option's image as a compound drawable of the radio button.
            val imageIds = _fieldDefinition.images?.map { it.toInt() }?.toTypedArray()
            imageIds?.let { radioButton.setCompoundDrawablesWithIntrinsicBounds(imageIds[i], 0, 0, 0) }

            binding.radioGroup.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Every button except the last gets a bottom margin; with three options, the first two
            // get it.
            if (i != count - 1) {
                //if not last element, add margin
                val lp = radioButton.layoutParams as RadioGroup.LayoutParams
                // addView gave the button RadioGroup.LayoutParams, so the cast works, and changing
                // the margin in place takes effect.
                lp.bottomMargin = radioGroupMargin
            }
            radioButtons.add(radioButton)
        }
    }

    private fun initLabels() {
        // Label and description are both found by binding the field's own root view.
        initLabelView(
            NativeFormsLabelBinding.bind(binding.root).label,
            NativeFormsLabelBinding.bind(binding.root).description,
            _fieldDefinition.getLabel(binding.root.context),
            _fieldDefinition.description
        )
    }

    fun updateSelected(index: Int) {
        // A negative index is ignored and the check stays as it is; an index past the last option
        // throws.
        if (index < 0) return

        val radioButton: RadioButton = radioButtons[index]
        // The flag is true only while check() runs, so the listener returns early for this change
        // alone.
        doNotPropagateCheckedChangeEvent = true
        binding.radioGroup.check(radioButton.id)
        doNotPropagateCheckedChangeEvent = false
    }
}
