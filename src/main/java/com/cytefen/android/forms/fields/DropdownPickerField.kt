/*
 * Builds one form row in which an auto-complete text box acts as a dropdown picker. It works
 * either over plain string options that can also be typed, or over symbol options that are shown
 * with icons and can only be chosen from the list. The constructor creates the adapter first, then
 * sets up the labels, the chevron and the text box, because the text box setup attaches the
 * adapter. Picks, typing, focus changes and clear-button taps go out through Listener. The owner
 * pushes values back in through setCellValue, and a shared flag keeps that programmatic text
 * update from being reported to the listener as typing.
 */
package com.cytefen.android.forms.fields

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.cytefen.android.dropdownpicker.DropdownAdapter
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.R
import com.cytefen.android.forms.databinding.NativeFormPicklistFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.StringDropdownFieldDefinition
import com.cytefen.android.forms.definition.SymbolDropdownFieldDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.ux.symbols.SymbolMap
import com.cytefen.android.ux.text.AutoCompleteTextView

/**
 * Accepts only a StringDropdownFieldDefinition or a SymbolDropdownFieldDefinition; any other
 * definition makes the constructor throw IllegalStateException from createAdapter.
 */
class DropdownPickerField(
    fieldsContainer: ViewGroup,
    inflater: LayoutInflater,
    private val _fieldDefinition: FormDataFieldDefinition,
    private val _listener: Listener
) : NativeForm.FormField, NativeForm.FocusableField {

    /**
     * Inflated without attaching to fieldsContainer, so the caller must add rootView to a parent
     * itself.
     */
    private val binding: NativeFormPicklistFieldBinding =
        NativeFormPicklistFieldBinding.inflate(inflater, fieldsContainer, false)

    private val context: Context = fieldsContainer.context

    private val dropdownAdapter: DropdownAdapter

    /**
     * Holds the last value given to setCellValue and is null until then; the focus listener
     * re-applies it on every focus change.
     */
    private var value: FormValue? = null

    override val rootView: View
        get() = binding.root

    override val isShowingError: Boolean
        get() {
            // Derived from the error bar's visibility rather than kept as a separate flag, so it
            // always matches what errorStateUI last showed.
            return binding.errorBar.root.visibility == View.VISIBLE
        }

    /**
     * onItemClicked gets the index the adapter reports for the picked row, onTextChanged is called
     * only for string fields, and onClearButtonClicked is called only for symbol fields, which are
     * the only ones given a clear button.
     */
    interface Listener {
        fun onItemClicked(optionIndex: Int)
        fun onTextChanged(text: CharSequence?)
        fun onFocusChanged(isFocused: Boolean)
        fun onClearButtonClicked()
    }

    init {
        // Must run before initEditText, which hands this adapter to the text box.
        dropdownAdapter = createAdapter()

        initLabels()
        initChevron()
        initEditText()
    }

    /**
     * Blank and plain-string values show their text with no icon, while a symbol value shows its
     * submitText with the symbol's drawable at the left edge; any other FormValue type throws
     * IllegalStateException.
     */
    override fun setCellValue(value: FormValue) {
        this.value = value

        val edit = binding.edit
        val hasFocus = edit.hasFocus()

        when (value) {
            is FormValue.FormBlank, is FormValue.FormString -> {
                val text = if (value is FormValue.FormBlank) {
                    value.string
                } else {
                    (value as FormValue.FormString).string
                }

                // Raised so the TextWatcher drops the onTextChanged this setText causes instead of
                // reporting it as typing.
                doNotPropagateChangeTextEvent = true
                edit.setText(text, false)
                // Zero on every side removes any icon left over from an earlier symbol value.
                edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                // When the box is focused, all text is selected so the next keystrokes replace it;
                // posting moves the selection onto the view's message queue, so it runs after the
                // event being handled.
                if (hasFocus) {
                    edit.post { edit.selectAll() }
                }
            }
            is FormValue.FormSymbol -> {
                val symbolInfo = SymbolMap.getInstance().getSymbolInfo(value.symbol)

                // Set here too, but the text watcher is installed only for string fields, so on
                // symbol fields nothing reads or clears this flag.
                doNotPropagateChangeTextEvent = true
                edit.setText(value.submitText, false)
                edit.setCompoundDrawablesWithIntrinsicBounds(symbolInfo.drawable, 0, 0, 0)
            }
            else -> {
                throw IllegalStateException()
            }
        }
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    override fun focus() {
        binding.edit.requestFocus()
    }

    private fun initEditText() {
        val edit = binding.edit

        // On any focus change the stored value is re-applied, which on gaining focus also selects
        // all string text, and then the listener is told. Gaining focus opens the full option
        // list; losing it hides the soft keyboard.
        edit.onFocusChangeListener = View.OnFocusChangeListener setOnFocusChangeListener@{ view, hasFocus ->
            this.value?.let { setCellValue(it) }
            _listener.onFocusChanged(hasFocus)

            if (hasFocus) {
                edit.showCompletionPopupWithoutFilter()
            } else {
                val inputMethodManager =
                    edit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        // For 300 ms after the popup closes, clicks on the text box and the chevron are ignored,
        // so the tap that closed the list does not reopen it at once.
        edit.setOnDismissListener {
            skipShowPopup = true
            edit.postDelayed({ skipShowPopup = false }, 300)
        }
        edit.isFocusable = true
        edit.isFocusableInTouchMode = true
        edit.setOnClickListener {
            // Every tap clears the error display, even when the popup is then suppressed.
            errorStateUI(null)

            if (skipShowPopup) return@setOnClickListener

            edit.showCompletionPopupWithoutFilter()
        }
        edit.tag = _fieldDefinition
        // Zero lets the popup show before anything is typed.
        edit.threshold = 0
        edit.setAdapter(dropdownAdapter)

        when (_fieldDefinition) {
            is SymbolDropdownFieldDefinition -> {
                // With no input type, symbol values can only be picked, not typed, so no text
                // watcher is installed.
                edit.inputType = InputType.TYPE_NULL
                binding.pickerGroup.setBackgroundResource(R.drawable.native_form_picker_bg_selector_paddingless)
                edit.setHint(R.string.native_forms_dropdown_select_value_symbol)
                addClearButton()
            }

            is StringDropdownFieldDefinition -> {
                setTextChangeListener()
                binding.pickerGroup.setBackgroundResource(R.drawable.native_form_text_bg_selector_paddingless)
                edit.setHint(R.string.native_forms_dropdown_select_value)
            }
            else -> {
                throw IllegalStateException()
            }
        }
    }

    /**
     * The button sits below the option list; it only closes the list and notifies the listener,
     * and the text is left unchanged here.
     */
    fun addClearButton() {
        val clearButton = LayoutInflater.from(context).inflate(R.layout.dropdown_picker_clear_button, null)
        val autoCompleteTextView = binding.edit
        autoCompleteTextView.setBottomView(clearButton)

        clearButton.setOnClickListener {
            autoCompleteTextView.dismissDropDown()
            _listener.onClearButtonClicked()
        }
    }

    /**
     * Declared after the init block, so this initializer runs after init; any value init gave it
     * would be reset to false.
     */
    private var doNotPropagateChangeTextEvent = false

    fun setTextChangeListener() {
        binding.edit.addTextChangedListener(object : TextWatcher {
            /**
             * we could just let the model whatever the text is.
             * But we don't want to send so many text update events
             * when we set text to a field.
             * Use this flag to drop these events
             */
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Works as a one-shot: it is cleared on the first change it drops, so the next
                // user edit is reported.
                if (doNotPropagateChangeTextEvent) {
                    doNotPropagateChangeTextEvent = false
                    return
                }
                _listener.onTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun initChevron() {
        // Toggles the list: if it is open it closes, and if it is closed the text box is focused
        // first and then shows every option unfiltered.
        binding.dropdownIcon.setOnClickListener {
            if (skipShowPopup) return@setOnClickListener

            if (binding.edit.isPopupShowing) {
                binding.edit.dismissDropDown()
            } else {
                focus()
                binding.edit.showCompletionPopupWithoutFilter()
            }
        }
    }

    /**
     * Set by the dismiss listener and cleared 300 ms later; like doNotPropagateChangeTextEvent,
     * its initializer runs after init.
     */
    private var skipShowPopup = false

    private fun initLabels() {
        val label = _fieldDefinition.getLabel(binding.root.context)
        val description = _fieldDefinition.description

        // Label and description views are bound from this field's own root view.
        val labelsBinding = NativeFormsLabelBinding.bind(binding.root)
        val labelView = labelsBinding.label
        val descriptionView = labelsBinding.description

        initLabelView(labelView, descriptionView, label, description)
    }

    /**
     * A null error hides the error bar and clears the text box's activated state; a non-null error
     * shows its message and activates the box.
     */
    private fun errorStateUI(error: FormError?) {
        val binding = this.binding
        if (error != null) {
            binding.errorBar.errorMessageText.text = error.getString(binding.root.context)
            binding.edit.isActivated = true
            binding.errorBar.root.visibility = View.VISIBLE
        } else {
            binding.edit.isActivated = false
            binding.errorBar.root.visibility = View.GONE
        }
    }

    /**
     * Both branches build the same adapter type from options. Only symbol fields get icons, one
     * per entry of symbols and in that order; string fields pass an empty icon list.
     */
    fun createAdapter(): FormsStringDropdownAdapter {
        return when (_fieldDefinition) {
            is SymbolDropdownFieldDefinition -> {
                val options = _fieldDefinition.options

                val icons = ArrayList<Int>()
                for (symbol in _fieldDefinition.symbols) {
                    val symbolInfo = SymbolMap.getInstance().getSymbolInfo(symbol)
                    icons.add(symbolInfo.drawable)
                }

                FormsStringDropdownAdapter(context, options, icons) { optionIndex: Int ->
                    val autoCompleteTextView = binding.edit
                    autoCompleteTextView.dismissDropDown()
                    _listener.onItemClicked(optionIndex)
                    // Only symbol picks hide the keyboard, since these fields never take typing.
                    KeyboardUtil.hideKeyboardFromView(autoCompleteTextView)
                }
            }
            is StringDropdownFieldDefinition -> {
                val options = _fieldDefinition.options
                val icons = emptyList<Int>()

                FormsStringDropdownAdapter(context, options, icons) { optionIndex: Int ->
                    val autoCompleteTextView = binding.edit
                    autoCompleteTextView.dismissDropDown()
                    _listener.onItemClicked(optionIndex)
                }
            }
            else -> {
                throw IllegalStateException()
            }
        }
    }
}
