/*
 * Shows a form cell where the user picks one or more string options from a dropdown. Chosen values
 * appear as tokens in a TokenizedInputView, and a free-text AutoCompleteTextView sits after them.
 * Incoming values arrive through setCellValue, which rebuilds the tokens, the edit text and
 * _selectedOptions. User actions go out through Listener: popup picks, typing, and free text
 * tokenized when focus leaves. Whenever the code writes the edit text itself, it raises
 * _doNotPropagateChangeTextEvent around the write so the TextWatcher does not report that write
 * back as typing.
 */
package com.cytefen.android.activity.form.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cytefen.android.R
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormValue
import com.cytefen.android.activity.form.StringDropdownField
import com.cytefen.android.activity.row.view.CellEditStringDropdownAdapter
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.MultipleTouchDelegate
import com.cytefen.android.widgets.AutoCompleteTextView
import com.cytefen.android.widgets.TokenizedInputView
import com.cytefen.android.widgets.picker.DropdownAdapter
import com.cytefen.android.widgets.picker.OnOptionSelectListener
import com.cytefen.android.widgets.token.FreeListToken
import com.cytefen.android.widgets.token.FreeListTokenViewFactory
import com.cytefen.android.widgets.token.ParsedFreeListTokens
import com.cytefen.android.widgets.token.ParsedTokens
import com.cytefen.android.widgets.token.Tokenizable
import com.cytefen.android.widgets.token.findMatchingToken

import java.text.Collator

/**
 * Form cell for a StringDropdownField; it reports as a display cell and as a focusable field, and
 * comparisons of typed text against options go through _collator.
 */
class MultiDropdownCellView(
    fieldsContainer: ViewGroup,
    inflater: LayoutInflater,
    private val _field: StringDropdownField,
    private val _listener: Listener,
    private val _collator: Collator
) : NativeFormView.DisplayCellValue, NativeFormView.FocusableField {
    override val rootView: ViewGroup
    private val _options: Array<String>
    /**
     * Options of the last FormStringList given to setCellValue; a FormString or FormBlank value
     * empties it, and it is handed to the adapter at construction.
     */
    private val _selectedOptions: ArrayList<String> = ArrayList()

    private val _tokenizedInputView: TokenizedInputView
    private val _editText: AutoCompleteTextView
    private val _pickerGroup: ConstraintLayout

    private val _context: Context
    private val _dropdownAdapter: DropdownAdapter

    /**
     * Whether focus was inside the token view at the previous focus change, used to ignore focus
     * moving between the token view's own children.
     */
    private var _focused = false
    /**
     * Raised for 300 ms after the popup is dismissed so a click landing in that window does not
     * reopen it.
     */
    internal var _skipShowPopup = false
    private var _doNotPropagateChangeEvent = false
    /**
     * One-shot guard: the TextWatcher clears it and returns on the next text change, so a
     * programmatic setText is not forwarded to the listener.
     */
    private var _doNotPropagateChangeTextEvent = false

    init {
        rootView = inflater.inflate(
            R.layout.native_form_contact_field, fieldsContainer, false
        ) as ViewGroup
        _context = fieldsContainer.context

        _editText = rootView.findViewById(R.id.edit)
        _pickerGroup = rootView.findViewById(R.id.picker_group)
        _tokenizedInputView = rootView.findViewById(R.id.contacts_group)
        _options = _field.options.toTypedArray()
        _dropdownAdapter = createAdapter()

        _tokenizedInputView.setOnClickListener { focus() }
        _tokenizedInputView.setFactory(FreeListTokenViewFactory(_options))
        _tokenizedInputView.setListener(InputListener())

        initLabels()
        initChevron()
        initEditText()
    }

    /**
     * True when any direct child of the token view currently holds focus.
     */
    private val isFieldHasFocus: Boolean
        get() {
            for (i in 0 until _tokenizedInputView.childCount) {
                if (_tokenizedInputView.getChildAt(i).isFocused) {
                    return true
                }
            }
            return false
        }

    private val editTextContent: String
        get() = _editText.text?.toString() ?: ""

    /**
     * Replaces what the cell shows; if the popup is open it is re-shown unfiltered so it reflects
     * the new state.
     */
    override fun setCellValue(value: FormValue) {
        when (value) {
            is FormValue.FormStringList -> {
                val stringList = value.stringList
                // A list value becomes one token per string, with an empty free-text remainder;
                // the hint is cleared because tokens now fill the field.
                _tokenizedInputView.setContent(
                    ParsedFreeListTokens(stringList, _options, ""), false
                )
                _editText.hint = null
                _selectedOptions.clear()
                _selectedOptions.addAll(stringList)
                if (_editText.isPopupShowing) {
                    _editText.showCompletionPopupWithoutFilter()
                }
            }

            is FormValue.FormString, is FormValue.FormBlank -> {
                // The outer branch only admits FormString or FormBlank, so the else arm is
                // unreachable.
                val string = when (value) {
                    is FormValue.FormString -> value.string
                    is FormValue.FormBlank -> value.string
                    else -> throw IllegalStateException()
                }
                _selectedOptions.clear()
                _tokenizedInputView.setContent(
                    ParsedFreeListTokens(string, false, _options),
                    false
                )
                // For a string value the text stays in the edit text with the caret at its end,
                // e.g. "Ap" shows as "Ap|", and no onTextChanged is sent for it.
                _doNotPropagateChangeTextEvent = true
                _editText.setText(string, false)
                selectAllEditText()
                _doNotPropagateChangeTextEvent = false
                _editText.setHint(R.string.native_forms_dropdown_select_value)
                if (_editText.isPopupShowing) {
                    _editText.showCompletionPopupWithoutFilter()
                }
            }

            else -> throw IllegalStateException()
        }
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    override fun focus() {
        _tokenizedInputView.requestLastVisibleChildFocus()
    }

    /**
     * The select callback toggles one option. With "A" selected, tapping "A" reports an empty list
     * and tapping "B" reports ["A","B"]. _selectedOptions itself is not changed here; it changes
     * when setCellValue is next called.
     */
    private fun createAdapter(): DropdownAdapter {
        return CellEditStringDropdownAdapter(
            _context,
            _field.options,
            emptyList<Int>(),
            false,
            _field.allowMultipleSelections,
            _selectedOptions,
            OnOptionSelectListener { i ->
                val option = _field.options[i]
                // Copied so the toggle builds a new list for the listener without altering
                // _selectedOptions.
                val newOptions = ArrayList(_selectedOptions)
                if (_selectedOptions.contains(option)) {
                    newOptions.remove(option)
                } else {
                    newOptions.add(option)
                }
                _doNotPropagateChangeTextEvent = true
                _editText.setText("", false)
                _doNotPropagateChangeTextEvent = false
                _listener.onOptionsSelected(newOptions)
            }
        )
    }

    /**
     * v is whichever view gained or lost focus, either the edit text or a token; hasFocus
     * describes v, while isFieldHasFocus describes the whole token view.
     */
    private fun onFocusChange(v: View, hasFocus: Boolean) {
        val isFieldHasFocus = isFieldHasFocus

        // EditText losing focus. It will be lost either when one of the tokens
        // is focused, or when something else gets focus away from this table row.
        if (!isFieldHasFocus) {
            _editText.dismissDropDown()
        }

        // This focus change may come from EditText (first parameter to this function) switching
        // focus to whitespace surrounding the tokens in the FlowLayout.
        // Ignoring that.
        if (_focused && isFieldHasFocus) {
            return
        }

        // Tokenize left over freetext and clear the edit text
        if (!hasFocus) {
            _tokenizedInputView.tokenizeInput()
            _doNotPropagateChangeTextEvent = true
            _editText.setText("", false)
            _doNotPropagateChangeTextEvent = false
        }

        // Stored only after the early return, so focus moving among the token view's own children
        // leaves it unchanged.
        _focused = isFieldHasFocus

        // Notify listener
        _editText.post { _listener.onFocusChanged(hasFocus) }
        if (v === _editText) {
            if (hasFocus) {
                // Posted so the selection is applied after the focus change is handled.
                _editText.post { _editText.selectAll() }
                _editText.showCompletionPopupWithoutFilter()
            } else {
                (_editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }

    private fun initEditText() {
        val editText = _editText
        // Each dismissal starts the 300 ms window during which clicks on the edit text or chevron
        // do not show the popup.
        editText.setOnDismissListener {
            _skipShowPopup = true
            editText.postDelayed({ _skipShowPopup = false }, 300)
        }
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.setOnClickListener {
            // Any tap on the field clears the error bar before the popup is considered.
            errorStateUI(null)
            if (!_skipShowPopup) {
                editText.showCompletionPopupWithoutFilter()
            }
        }
        editText.tag = _field
        editText.threshold = 0
        editText.setAdapter(_dropdownAdapter)
        editText.setDropDownAnchorView(_pickerGroup)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(s: Editable) {}
            // Typing goes first to the token view. The listener hears the text only if the token
            // view did not consume it and either the field is single-select or nothing is
            // selected. For example, in a multi-select field with "A" already chosen, typed text
            // is not forwarded.
            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
                if (_doNotPropagateChangeTextEvent) {
                    // Cleared here so the guard covers exactly one change; the caller's own reset
                    // afterwards is then harmless.
                    _doNotPropagateChangeTextEvent = false
                    return
                }
                if (!_tokenizedInputView.afterTextChanged(cs.toString()) &&
                    (!_field.allowMultipleSelections || _selectedOptions.isEmpty())
                ) {
                    _listener.onTextChanged(cs)
                }
            }
        })
        _pickerGroup.setBackgroundResource(R.drawable.native_form_text_bg_selector_paddingless)
    }

    /**
     * The chevron toggles the popup: it closes an open one, otherwise it focuses the field and
     * opens the list unfiltered.
     */
    private fun initChevron() {
        rootView.findViewById<ImageView>(R.id.dropdown_icon).setOnClickListener {
            if (_skipShowPopup) {
                return@setOnClickListener
            }
            if (_editText.isPopupShowing) {
                _editText.dismissDropDown()
            } else {
                focus()
                _editText.showCompletionPopupWithoutFilter()
            }
        }
        val chevron = rootView.findViewById<ImageView>(R.id.dropdown_icon)
        val parent = chevron.parent as View
        // The chevron's tap area is widened by the same dimension on all four sides through a
        // touch delegate installed on its parent.
        val touchDelegate = MultipleTouchDelegate(parent)
        val extendedClickArea = _context.resources.getDimensionPixelSize(
            R.dimen.native_forms_boolean_extended_click_area
        )
        touchDelegate.addExpandedHitBox(
            rootView.findViewById(R.id.dropdown_icon),
            extendedClickArea,
            extendedClickArea,
            extendedClickArea,
            extendedClickArea
        )
        parent.touchDelegate = touchDelegate
    }

    private fun initLabels() {
        initLabelView(rootView, _field.getLabel(rootView.context), _field.description)
    }

    /**
     * A non-null error fills and shows the error bar and marks the edit text activated; null hides
     * the bar and clears the activated state.
     */
    internal fun errorStateUI(error: FormError?) {
        if (error != null) {
            val errorText = rootView.findViewById<TextView>(R.id.error_message_text)
            errorText.text = error.getString(rootView.context)
            _editText.isActivated = true
            val errorBar = rootView.findViewById<LinearLayout>(R.id.error_bar)
            errorBar.visibility = View.VISIBLE
        } else {
            _editText.isActivated = false
            val errorBar = rootView.findViewById<LinearLayout>(R.id.error_bar)
            errorBar.visibility = View.GONE
        }
    }

    /**
     * Puts the caret after the last character rather than selecting text; null text gives position
     * 0.
     */
    private fun selectAllEditText() {
        _editText.setSelection(_editText.text?.length ?: 0)
    }


    /**
     * Routes token view callbacks to this cell's state and its Listener.
     */
    private inner class InputListener : TokenizedInputView.Listener {
        override fun isMultiSelection(): Boolean {
            return _field.allowMultipleSelections
        }

        /**
         * Non-empty tokens are converted with toParsedMultiFreeList and reported as the selected
         * options. With no tokens the selection is cleared and the leftover text is reported
         * instead. In both cases the leftover text is then written back into the edit text with
         * the watcher suppressed.
         */
        override fun onValueChanged(parsedTokens: ParsedTokens<out Tokenizable>) {
            if (!parsedTokens.tokens.isEmpty()) {
                // When this flag is set, one non-empty change is swallowed and the flag is
                // cleared.
                if (_doNotPropagateChangeEvent) {
                    _doNotPropagateChangeEvent = false
                } else {
                    val freeListTokens = parsedTokens as ParsedFreeListTokens
                    val parsedMultiFreeList = freeListTokens.toParsedMultiFreeList()
                    _listener.onOptionsSelected(parsedMultiFreeList.tokens.toList())
                }
            } else {
                _selectedOptions.clear()
                _listener.onTextChanged(parsedTokens.freetext)
            }
            _doNotPropagateChangeTextEvent = true
            _editText.setText(parsedTokens.freetext, false)
            selectAllEditText()
            _doNotPropagateChangeTextEvent = false
        }

        override fun onEditTextFocusChanged(editText: EditText, hasFocus: Boolean) {
            onFocusChange(editText, hasFocus)
        }

        override fun onTokenFocusChanged(tokenView: View, hasFocus: Boolean) {
            onFocusChange(tokenView, hasFocus)
        }

        override fun getFreetext(): String {
            return editTextContent
        }

        override fun setFreetext(text: String) {
            _doNotPropagateChangeTextEvent = true
            // The second argument is true only for non-empty text.
            _editText.setText(text, text.isNotEmpty())
            selectAllEditText()
            _doNotPropagateChangeTextEvent = false
        }

        override fun requestFreetextFocus() {
            _editText.requestFocus()
            KeyboardUtil.showKeyboardForView(_editText)
            selectAllEditText()
        }

        /**
         * Maps a typed token to an entry of the field's options, comparing with the collator.
         */
        override fun resolveTokenizable(tokenizable: Tokenizable): Tokenizable {
            return (tokenizable as FreeListToken).findMatchingToken(_collator, _field.options)
        }

        override fun onReturnKeyPressedOnToken() {
            _listener.onDoneKeyPressed(rootView)
        }

        override fun onBackPressedWhileFocused(): Boolean {
            return false
        }
    }

    /**
     * Events raised by the cell: typed text, a new option list, the done key on a token, and focus
     * changes.
     */
    interface Listener {
        fun onTextChanged(text: CharSequence)
        fun onOptionsSelected(options: List<String>)
        fun onDoneKeyPressed(cellRootView: View)
        fun onFocusChanged(isFocused: Boolean)
    }
}
