/*
 * A form field for phone numbers pairs a text input with a region spinner whose entries come from
 * the definition's phone number formats. Edits and cursor moves go into PhoneValidationEngine,
 * which can write text and a selection back through its callback; text it writes is stored with
 * the selected format and reported to the Listener. Picking a region swaps the engine's formatting
 * template and re-enters the digits typed so far, with error display blocked meanwhile.
 * setCellValue restores a stored value, choosing its region first and raising a flag so the
 * watcher skips the echo of its own setText.
 */
package com.cytefen.android.forms.fields

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.R
import com.cytefen.android.forms.databinding.NativeFormPhoneFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.FormDataFieldDefinition.Validation
import com.cytefen.android.forms.definition.TextNumberFieldDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.forms.values.FormValue.FormBlank
import com.cytefen.android.forms.values.FormValue.FormString
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.ux.text.EditTextSelectionChangedListener
import kotlin.math.max

class PhoneNumberField(fieldsContainer: ViewGroup, inflater: LayoutInflater, val _fieldDefinition: TextNumberFieldDefinition, val _listener: Listener) : NativeForm.FormField, NativeForm.FocusableField {
    val binding = NativeFormPhoneFieldBinding.inflate(inflater, fieldsContainer, false)
    val inputLayout = binding.inputLayout
    val editText = binding.text
    // Set by setCellValue so that the resulting text change event is not propagated
    var doNotPropagateChangeTextEvent = false

    var value: FormValue? = null
    /**
     * The engine's write path: setting text replaces the input's contents, stores a FormString
     * paired with the region selected at that moment and notifies the listener.
     */
    val validationEngine = PhoneValidationEngine(object : PhoneValidationEngine.Callback {
        override var text: String
            get() = binding.text.text.toString()
            set(text) {
            binding.text.setText(text)

            this@PhoneNumberField.value = FormValue.FormString(text, getSelectedPhoneFormat())
            _listener.onTextChanged(text, getSelectedPhoneFormat())
            }

        override fun setSelection(selection: PhoneValidationEngine.Selection) {
            binding.text.setSelection(selection.start, selection.end)
        }
    })
    /**
     * True only while the region handler re-enters digits; setError drops every error, including a
     * null clear, during that window.
     */
    var blockErrors = false

    init {
        initLabels()
        initEditText()
        initRegionPicker()
    }

    override val rootView: View get() = binding.root

    override val isShowingError: Boolean get() = binding.errorBar.root.visibility == View.VISIBLE

    fun getSelectedPhoneFormat(): Validation.PhoneNumber.Format {
        // The spinner adapter is built from this same list in the same order, so a spinner
        // position indexes straight into the formats.
        return (_fieldDefinition.validation as Validation.PhoneNumber).phoneNumberFormats[binding.phoneRegion.selectedItemPosition]
    }

    override fun setCellValue(value: FormValue) {
        this.value = value

        // Only blank and string values are accepted; any other FormValue throws
        // IllegalStateException.
        val text = when (value) {
            is FormBlank -> value.string
            is FormString -> value.string
            else -> throw IllegalStateException()
        }

        if (value is FormString) {
            val prevPhoneInfo = value.phoneFormat

            // The region is matched by its region field, not by position: with formats [US, GB]
            // and a stored region GB, position 1 is selected. With no match, the spinner keeps its
            // current region.
            if (prevPhoneInfo != null) {
                val formElements = (_fieldDefinition.validation as Validation.PhoneNumber).phoneNumberFormats
                val selectedPosition = formElements.indexOfFirst { it.region == prevPhoneInfo.region }
                if (selectedPosition >= 0) {
                    binding.phoneRegion.setSelection(selectedPosition)
                }
            }
        }
        editText.isCursorVisible = true
        // Raised just before setText so the watcher's next onTextChanged clears it and returns
        // early; the restored text therefore never reaches the engine or the listener.
        doNotPropagateChangeTextEvent = true
        editText.setText(text)
        // Puts the cursor after the last character.
        editText.setSelection(editText.text.length)
        (inputLayout.layoutParams as ConstraintLayout.LayoutParams).height = ConstraintLayout.LayoutParams.WRAP_CONTENT

        (inputLayout.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom = ConstraintLayout.LayoutParams.UNSET

        // Applies the changed height and bottom constraint, which were set directly on the layout
        // params.
        rootView.requestLayout()
    }

    override fun setError(error: FormError?) {
        // errors are suppressed while the phone region is being switched
        if (!blockErrors) {
            errorStateUI(error)
        }
    }

    /**
     * A non-null error outlines the box in the error color, shows its message and reports its text
     * resource id to the listener; null restores the normal outline and hides the bar.
     */
    private fun errorStateUI(error: FormError?) {
        if (error != null) {
            val inputLayoutBoxStrokeColor = ContextCompat.getColorStateList(inputLayout.context, R.color.color_textinput_outline_boxstroke_form_error)!!
            inputLayout.setBoxStrokeColorStateList(inputLayoutBoxStrokeColor)
            binding.errorBar.errorMessageText.text = error.getString(binding.root.context)
            binding.errorBar.root.visibility = View.VISIBLE
            _listener.onInlineErrorDisplayed(error.textResId)
        } else {
            val inputLayoutBoxStrokeColor = ContextCompat.getColorStateList(inputLayout.context, R.color.color_textinput_outline_boxstroke)!!
            inputLayout.setBoxStrokeColorStateList(inputLayoutBoxStrokeColor)
            binding.errorBar.root.visibility = View.GONE
        }
    }

    override fun focus() {
        editText.requestFocus()
    }

    private fun initLabels() {
        val labels = NativeFormsLabelBinding.bind(binding.root)
        initLabelView(labels.label, labels.description, _fieldDefinition.getLabel(binding.root.context), _fieldDefinition.description)
    }

    private fun initEditText() {
        val text = editText
        text.tag = _fieldDefinition
        // Done hides the keyboard and drops focus, and returning true consumes the action; any
        // other action returns false and gets default handling.
        text.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtil.hideKeyboardFromView(editText)
                text.clearFocus()
                true
            } else {
                false
            }
        }
        // Runs on both gaining and losing focus, so the engine always has the current cursor range
        // before a focus change is reported.
        text.setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            validationEngine.onSelectionChanged(binding.text.selectionStart, binding.text.selectionEnd)
            _listener.onFocusChanged(hasFocus)
            if (hasFocus) {
                KeyboardUtil.showKeyboardForView(v)
            }
        }

        text.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Skips exactly one change, the one caused by setCellValue's setText, then resets.
                if (doNotPropagateChangeTextEvent) {
                    doNotPropagateChangeTextEvent = false
                    return
                }
                validationEngine.onTextChanged(s, start, before, count)
                // Reads the input's text after the engine has handled the change, so the listener
                // receives whatever the engine left in the field.
                _listener.onTextChanged(binding.inputLayout.editText!!.text, getSelectedPhoneFormat())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        text.addSelectionChangedListener(object : EditTextSelectionChangedListener {
            override fun onSelectionChanged(selStart: Int, selEnd: Int) {
                validationEngine.onSelectionChanged(selStart, selEnd)
            }
        })
    }

    fun initRegionPicker() {
        // Fails with IllegalStateException for any other validation type; the unchecked casts in
        // this class depend on it.
        check(_fieldDefinition.validation is Validation.PhoneNumber)

        val phoneRegion = binding.phoneRegion
        phoneRegion.visibility = View.VISIBLE
        val context = phoneRegion.context
        // The collapsed spinner shows only each format's icon, while getDropDownView renders icon
        // plus display name, reusing convertView when one is supplied.
        val adapter = object : ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, (_fieldDefinition.validation as Validation.PhoneNumber).phoneNumberFormats.map { it.icon }) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val dropdownItem = convertView ?: LayoutInflater.from(context).inflate(R.layout.native_form_phone_region_option, parent, false)

                val format = (_fieldDefinition.validation as Validation.PhoneNumber).phoneNumberFormats[position]
                val regionTitle = "${format.icon} ${format.displayName}"

                dropdownItem.findViewById<TextView>(R.id.text).text = regionTitle
                return dropdownItem
            }
        }

        phoneRegion.adapter = adapter
        phoneRegion.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The digits are read before the template changes so they can be re-entered under
                // the new format; null means there is nothing to re-enter.
                val currentTextFormatting = validationEngine.getUserEnteredDigits()
                validationEngine.setFormattingTemplate((_fieldDefinition.validation as Validation.PhoneNumber).phoneNumberFormats[position].format)
                currentTextFormatting?.let {
                    //do not trigger errors when changing region
                    blockErrors = true
                    // The block covers only errors raised during this synchronous call.
                    validationEngine.setUserEnteredDigits(it)
                    blockErrors = false
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }


        // An unknown default region gives -1, which max turns into 0, so the first format is
        // selected.
        val defaultPosition = (_fieldDefinition.validation as Validation.PhoneNumber).phoneNumberFormats
                .indexOfFirst { it.region == (_fieldDefinition.validation as Validation.PhoneNumber).defaultRegion }
        phoneRegion.setSelection(max(defaultPosition, 0))
    }

    /**
     * Implemented by the form owner; onInlineErrorDisplayed receives the error's text resource id,
     * not a message string.
     */
    interface Listener {
        fun onFocusChanged(isFocused: Boolean)
        fun onTextChanged(text: CharSequence?, format: Validation.PhoneNumber.Format)
        fun onInlineErrorDisplayed(errorMessage: Int)
    }
}
