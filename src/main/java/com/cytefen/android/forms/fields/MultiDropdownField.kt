/*
 * Shows a form field where the user picks one or more strings from a fixed option list. Chosen
 * values appear as tokens in a TokenizedInputView, followed by a free-text AutoCompleteTextView
 * whose popup lists the options. Values come in through setCellValue, which rewrites the tokens,
 * the edit text and the selectedOptions list that the dropdown adapter reads. User actions are
 * only reported to the Listener and are not applied here: picking a row, typing, and tokenizing on
 * blur all go out that way. Guard flags keep the text watcher quiet while this class writes to the
 * edit text itself. Focus events from the edit text and every token meet in onFocusChange.
 */
package com.cytefen.android.forms.fields

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytefen.android.dropdownpicker.CellEditStringDropdownAdapter
import com.cytefen.android.dropdownpicker.DropdownAdapter
import com.cytefen.android.dropdownpicker.OnOptionSelectListener
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.R
import com.cytefen.android.forms.databinding.NativeFormContactFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.StringDropdownFieldDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.tokenizedinput.FreeListToken
import com.cytefen.android.tokenizedinput.FreeListTokenViewFactory
import com.cytefen.android.tokenizedinput.ParsedFreeListTokens
import com.cytefen.android.tokenizedinput.ParsedTokens
import com.cytefen.android.tokenizedinput.Tokenizable
import com.cytefen.android.tokenizedinput.TokenizedInputView
import com.cytefen.android.tokenizedinput.findMatchingToken
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.ux.text.AutoCompleteTextView
import com.cytefen.android.view.MultipleTouchDelegate
import java.text.Collator

/**
 * The field definition supplies the options, label, description and multi-selection switch, and
 * the collator is used only to match typed tokens against the options.
 */
class MultiDropdownField(
    fieldsContainer: ViewGroup,
    inflater: LayoutInflater,
    private val _fieldDefinition: StringDropdownFieldDefinition,
    private val _listener: Listener,
    private val _collator: Collator
) : NativeForm.FormField, NativeForm.FocusableField {

    // flag to prevent adding already displayed/selected value
    private var doNotPropagateChangeEvent: Boolean = false

    // flag to prevent propagation of events from editText text changes
    private var doNotPropagateChangeTextEvent: Boolean = false

    override val rootView: View
        get() = binding.root

    /**
     * Reads the error bar's visibility, which only errorStateUI changes.
     */
    override val isShowingError: Boolean
        get() = binding.errorBar.root.visibility == View.VISIBLE

    /**
     * Inflated without attaching to fieldsContainer; the container owner adds rootView.
     */
    val binding = NativeFormContactFieldBinding.inflate(inflater, fieldsContainer, false)

    val context: Context = fieldsContainer.context

    private val editText: AutoCompleteTextView = binding.edit

    val pickerGroup: ConstraintLayout = binding.pickerGroup

    private val tokenizedInputView: TokenizedInputView = binding.contactsGroup

    /**
     * Array form of the options, shared by the token view factory and by ParsedFreeListTokens when
     * tokens are rebuilt.
     */
    private val options = _fieldDefinition.options.toTypedArray()

    // list of selectedOptions necessary to correctly show selected rows in dropdown for multiselect
    private val selectedOptions: ArrayList<String> = ArrayList()

    /**
     * Must stay declared after context and selectedOptions, because property initializers run in
     * order and createAdapter reads both; the adapter keeps the same selectedOptions list, so
     * later edits to that list are what it shows.
     */
    private val dropdownAdapter = createAdapter()

    /**
     * Whether the field as a whole had focus at the last focus event; onFocusChange compares it
     * with the current state to ignore moves between tokens.
     */
    private var focused: Boolean = false

    init {
        tokenizedInputView.setOnClickListener { focus() }
        tokenizedInputView.setFactory(FreeListTokenViewFactory(options))
        tokenizedInputView.setListener(InputListener())

        initLabels()
        initChevron()
        initEditText()
    }

    // flag to prevent blinking of getting dropdown up, when clicking on the chevron, while dropdown is up
    private var skipShowPopup: Boolean = false

    /**
     * Only direct children of the token view are checked, so a focused view nested deeper does not
     * count.
     */
    private val isFieldHasFocus: Boolean
        get() {
            for (i in 0 until tokenizedInputView.childCount) {
                val view = tokenizedInputView.getChildAt(i)
                if (view.isFocused) return true
            }
            return false
        }

    private val editTextContent: String
        get() = editText.text?.toString() ?: ""

    /**
     * Handles a list value and a single string or blank value; any other FormValue throws
     * IllegalStateException.
     */
    override fun setCellValue(value: FormValue) {
        when (value) {
            is FormValue.FormStringList -> {
                val content = value.stringList
                tokenizedInputView.setContent(ParsedFreeListTokens(content, options, ""), false)
                editText.hint = null
                // Mirrored so the adapter marks these rows as chosen.
                selectedOptions.clear()
                selectedOptions.addAll(content)
                // An open popup is redrawn so its checked rows match the new selection.
                if (editText.isPopupShowing) {
                    editText.showCompletionPopupWithoutFilter()
                }
            }
            is FormValue.FormString, is FormValue.FormBlank -> {
                val content = if (value is FormValue.FormBlank) {
                    value.string
                } else if (value is FormValue.FormString) {
                    value.string
                } else {
                    throw IllegalStateException()
                }
                selectedOptions.clear()
                tokenizedInputView.setContent(ParsedFreeListTokens(content, false, options), false)
                // The watcher clears this flag on its first call, and it is cleared again below,
                // so at most one text change is swallowed.
                doNotPropagateChangeTextEvent = true
                editText.setText(content, false)
                selectAllEditText()
                doNotPropagateChangeTextEvent = false
                editText.setHint(R.string.native_forms_dropdown_select_value)
                if (editText.isPopupShowing) {
                    editText.showCompletionPopupWithoutFilter()
                }
            }
            else -> throw IllegalStateException()
        }
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    /**
     * Focus lands on the last visible child of the token view.
     */
    override fun focus() {
        tokenizedInputView.requestLastVisibleChildFocus()
    }

    /**
     * Selection is passed in as the shared selectedOptions list, and the multi-select switch comes
     * from the definition.
     */
    fun createAdapter(): DropdownAdapter = CellEditStringDropdownAdapter(
        context,
        _fieldDefinition.options.toMutableList(),
        emptyList(),
        false,
        _fieldDefinition.allowMultipleSelections,
        selectedOptions,
        object : OnOptionSelectListener {
            // Position indexes the definition's options, so it relies on the adapter keeping that
            // order. A tap toggles the row: with [A] selected, tapping B reports [A, B] and
            // tapping A reports []. selectedOptions itself is left unchanged until setCellValue
            // arrives.
            override fun onOptionSelected(position: Int) {
                val selectedOption = _fieldDefinition.options[position]
                val selectedStrings = ArrayList(selectedOptions)
                if (selectedOptions.contains(selectedOption)) {
                    selectedStrings.remove(selectedOption)
                } else {
                    selectedStrings.add(selectedOption)
                }

                doNotPropagateChangeTextEvent = true
                editText.setText("", false)
                doNotPropagateChangeTextEvent = false
                _listener.onOptionsSelected(selectedStrings)
            }
        }
    )

    // any field component  has got focus -> hasFocus==true
    // any field component has lost focus -> hasFocus==false
    private fun onFocusChange(v: View, hasFocus: Boolean) {
        val fieldHasFocus = isFieldHasFocus

        if (!fieldHasFocus) {
            editText.dismissDropDown()
        }

        // Focus moved from one child to another while the field stayed focused, so nothing is
        // tokenized or reported.
        if (focused && fieldHasFocus) return // focus event in field but in other token

        // Any pending free text is turned into tokens, then the edit text is cleared without
        // triggering the watcher.
        if (!hasFocus) {
            tokenizedInputView.tokenizeInput() // tokenize on first blur
            doNotPropagateChangeTextEvent = true
            editText.setText("", false) // clear the freetext once it got tokenized
            doNotPropagateChangeTextEvent = false
        }

        focused = fieldHasFocus
        // Posted, so the listener runs after the current focus dispatch finishes.
        editText.post { _listener.onFocusChanged(hasFocus) }

        if (v == editText) {
            if (hasFocus) {
                editText.post { editText.selectAll() }
                editText.showCompletionPopupWithoutFilter()
            } else {
                // When the edit text loses focus, the soft keyboard is hidden using that view's
                // window token.
                val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }

    private fun initEditText() {
        editText.apply {
            // For 300 ms after the popup closes, taps on the edit text or chevron do not reopen
            // it.
            setOnDismissListener {
                skipShowPopup = true
                postDelayed({ skipShowPopup = false }, 300)
            }

            isFocusable = true
            isFocusableInTouchMode = true

            // clicking on editText should show completion pop-up
            setOnClickListener {
                // Any tap on the edit text clears the shown error before the popup opens.
                errorStateUI(null)
                if (!skipShowPopup) {
                    showCompletionPopupWithoutFilter()
                }
            }

            tag = _fieldDefinition
            threshold = 0
            setAdapter(dropdownAdapter)
            // The popup is anchored to the whole picker group rather than to the edit text alone.
            setDropDownAnchorView(pickerGroup)

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                // Text is reported only when the token view does not take it and the field is
                // single-select or has nothing selected. For example, with multi-select on and "A"
                // selected, typing is not reported.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (doNotPropagateChangeTextEvent) {
                        doNotPropagateChangeTextEvent = false
                        return
                    }

                    if (!tokenizedInputView.afterTextChanged(s.toString()) &&
                        (!_fieldDefinition.allowMultipleSelections || selectedOptions.isEmpty())
                    ) {
                        _listener.onTextChanged(s)
                    }
                }
                override fun afterTextChanged(s: Editable) {}
            })

            pickerGroup.setBackgroundResource(R.drawable.native_form_text_bg_selector_paddingless)
        }
    }

    /**
     * The chevron toggles the popup, focusing the field before opening it.
     */
    private fun initChevron() {
        binding.dropdownIcon.setOnClickListener {
            if (skipShowPopup) return@setOnClickListener

            if (editText.isPopupShowing) {
                editText.dismissDropDown()
            } else {
                focus()
                editText.showCompletionPopupWithoutFilter()
            }
        }
        // The chevron's hit area grows on all four sides by the same dimension, and this replaces
        // any touch delegate the parent already had.
        val parentView = binding.dropdownIcon.parent as View
        val multipleTouchDelegate = MultipleTouchDelegate(parentView)
        val touchSize = context.resources.getDimensionPixelSize(R.dimen.native_forms_boolean_extended_click_area)
        multipleTouchDelegate.addExpandedHitBox(binding.dropdownIcon, touchSize, touchSize, touchSize, touchSize)
        parentView.touchDelegate = multipleTouchDelegate
    }

    private fun initLabels() {
        val label = _fieldDefinition.getLabel(binding.root.context)
        val description = _fieldDefinition.description
        val labelBinding = NativeFormsLabelBinding.bind(binding.root)
        initLabelView(
            labelBinding.label,
            labelBinding.description,
            label,
            description
        )
    }

    /**
     * A non-null error sets the message, shows the bar and activates the edit text; null hides the
     * bar and deactivates the edit text.
     */
    private fun errorStateUI(error: FormError?) {
        binding.apply {
            if (error != null) {
                errorBar.errorMessageText.text = error.getString(root.context)
                editText.isActivated = true
                errorBar.root.visibility = View.VISIBLE
            } else {
                editText.isActivated = false
                errorBar.root.visibility = View.GONE
            }
        }
    }

    /**
     * Despite the name, it places the cursor at the end without selecting anything; null text puts
     * it at 0.
     */
    private fun selectAllEditText() {
        editText.setSelection(editText.text?.length ?: 0)
    }

    /**
     * Receives every change this field produces; the field does not keep its own value.
     */
    interface Listener {
        fun onTextChanged(text: CharSequence?)
        fun onOptionsSelected(options: List<String>)
        fun onDoneKeyPressed(cellRootView: View)
        fun onFocusChanged(isFocused: Boolean)
    }

    /**
     * Inner implementation of the [TokenizedInputView.Listener] interface
     * Methods are called from [TokenizedInputView]
     */
    inner class InputListener : TokenizedInputView.Listener {

        /**
         * The token view asks here whether several tokens may coexist.
         */
        override fun isMultiSelection(): Boolean = _fieldDefinition.allowMultipleSelections

        override fun getFreetext(): String = editTextContent

        /**
         * The edit text is focused, the keyboard is shown and the cursor is moved to the end.
         */
        override fun requestFreetextFocus() {
            editText.requestFocus()
            KeyboardUtil.showKeyboardForView(editText)
            selectAllEditText()
        }

        /**
         * Replaces the free text with the watcher suppressed, so this write is not reported as
         * typing.
         */
        override fun setFreetext(text: String) {
            doNotPropagateChangeTextEvent = true
            editText.setText(text, text.isNotEmpty())
            selectAllEditText()
            doNotPropagateChangeTextEvent = false
        }

        /**
         * When tokens exist, they are converted to a multi free list and reported as the
         * selection, unless the one-shot doNotPropagateChangeEvent flag is set, which only clears
         * it. When no tokens remain, the selection is cleared and the free text is reported as
         * plain text instead.
         */
        override fun onValueChanged(parsedTokens: ParsedTokens<out Tokenizable>) {
            if (parsedTokens.tokens.isNotEmpty()) {
                if (doNotPropagateChangeEvent) {
                    doNotPropagateChangeEvent = false
                } else {
                    val tokens = (parsedTokens as ParsedFreeListTokens).toParsedMultiFreeList()
                    _listener.onOptionsSelected(tokens.tokens.toList())
                }
            } else {
                selectedOptions.clear()
                _listener.onTextChanged(parsedTokens.freetext)
            }

           // In both cases the parsed free text is written back with the watcher suppressed and
           // the cursor at the end.
           doNotPropagateChangeTextEvent = true
           editText.setText(parsedTokens.freetext, false)
           editText.setSelection(editText.text?.length ?: 0)
           doNotPropagateChangeTextEvent = false
        }

        override fun onEditTextFocusChanged(editText: EditText, hasFocus: Boolean) {
            onFocusChange(editText, hasFocus)
        }

        override fun onTokenFocusChanged(tokenView: View, hasFocus: Boolean) {
            onFocusChange(tokenView, hasFocus)
        }

        /**
         * Every tokenizable passed in must be a FreeListToken, otherwise the cast throws.
         */
        override fun resolveTokenizable(tokenizable: Tokenizable): Tokenizable {
            // Typed tokens resolve against the definition's options using the injected collator;
            // when no option matches, the typed token stays as it is.
            return (tokenizable as FreeListToken).findMatchingToken(_collator, _fieldDefinition.options) ?: tokenizable
        }

        /**
         * The Done action reports this field's root view so the listener can tell which cell it
         * came from.
         */
        override fun onReturnKeyPressedOnToken() {
            _listener.onDoneKeyPressed(rootView)
        }

        /**
         * Returning false leaves the back press unconsumed.
         */
        override fun onBackPressedWhileFocused(): Boolean {
            return false
        }
    }
}
