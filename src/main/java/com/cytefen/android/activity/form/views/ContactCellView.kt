/*
 * Builds and runs one contact-picking form cell: a row of contact tokens plus a free-text field
 * that autocompletes against a dropdown of contacts. Values from the form arrive through
 * setCellValue, which rebuilds the tokens and the text. User edits go back out through Listener as
 * text changes, full contact lists or a raw ContactInfo. Programmatic setText calls are wrapped in
 * _doNotPropagateChangeTextEvent so the TextWatcher does not echo the form's own writes back to
 * it. The same _selectedContacts list is handed to the dropdown adapter at construction, and the
 * code keeps the adapter's requireEmail flag in step with it.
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
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.form.ContactField
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormValue
import com.cytefen.android.model.ParsedContacts
import com.cytefen.android.model.cellimage.BitmapCache
import com.cytefen.android.model.contacts.ContactInfo
import com.cytefen.android.util.ContactUtil
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.MultipleTouchDelegate
import com.cytefen.android.widgets.AutoCompleteTextView
import com.cytefen.android.widgets.TokenizedInputView
import com.cytefen.android.widgets.picker.ContactListSettings
import com.cytefen.android.widgets.picker.ContactsDropdownTextAdapter
import com.cytefen.android.widgets.picker.OnContactSelectListener
import com.cytefen.android.widgets.token.ContactToken
import com.cytefen.android.widgets.token.ContactTokenViewFactory
import com.cytefen.android.widgets.token.ParsedContactTokens
import com.cytefen.android.widgets.token.ParsedTokens
import com.cytefen.android.widgets.token.Tokenizable
import com.cytefen.smsheet.Contact

class ContactCellView(
    fieldsContainer: ViewGroup,
    inflater: LayoutInflater,
    private val _field: ContactField,
    private val _bitmapCache: BitmapCache,
    private val _listener: Listener
) : NativeFormView.DisplayCellValue, NativeFormView.FocusableField {

    private val _rootView: ViewGroup
    private val _editText: AutoCompleteTextView
    private val _contactsGroup: TokenizedInputView
    private val _pickerGroup: ConstraintLayout
    private val _context: Context
    private val _selectedContacts = ArrayList<Contact>()
    private val _dropdownAdapter: ContactsDropdownTextAdapter
    private var _focused: Boolean = false
    /**
     * One-shot guard: when true, the next onTextChanged is swallowed and the flag cleared, so a
     * programmatic write is not reported as user typing.
     */
    private var _doNotPropagateChangeTextEvent = false
    /**
     * Read in InputListener.onValueChanged, where one non-empty token change is consumed without
     * calling onContactSelected and the flag is cleared.
     */
    private var _doNotPropagateChangeContactEvent = false
    // Set briefly after the popup is dismissed so the same tap does not reopen it.
    internal var _skipShowPopup = false

    /**
     * Falls back to an empty string when the edit text has no Editable.
     */
    private val _editTextContent: String
        get() = _editText.text?.toString() ?: ""

    /**
     * Every list passed to onContactSelected here is the complete new selection rather than a
     * delta.
     */
    interface Listener {
        fun onFocusChanged(isFocused: Boolean)
        fun onTextChanged(text: CharSequence)
        fun onContactSelected(contacts: List<Contact>)
        fun onDoneKeyPressed(cellRootView: View)
        fun onContactInfoSelected(contactInfo: ContactInfo)
    }

    /**
     * Views and the adapter must be assigned before initEditText runs, because it installs
     * _dropdownAdapter and reads _pickerGroup and _rootView.
     */
    init {
        val rootView = inflater.inflate(R.layout.native_form_contact_field, fieldsContainer, false)
        _rootView = rootView as ViewGroup
        _editText = _rootView.findViewById(R.id.edit)
        _contactsGroup = _rootView.findViewById(R.id.contacts_group)
        _pickerGroup = _rootView.findViewById(R.id.picker_group)
        _context = fieldsContainer.context
        _dropdownAdapter = createAdapter()

        _contactsGroup.setFactory(ContactTokenViewFactory(true))
        // A tap anywhere on the token row moves focus the same way focus() does.
        _contactsGroup.setOnClickListener { focus() }
        _contactsGroup.setBitmapCache(_bitmapCache)
        _contactsGroup.setListener(InputListener())

        initLabels()
        initChevron()
        initEditText()
    }

    /**
     * Accepts only contact, contact-list, blank or string values; any other FormValue subtype
     * throws IllegalStateException.
     */
    override fun setCellValue(value: FormValue) {
        if (value is FormValue.FormContactList || value is FormValue.FormContact) {
            val contacts = mutableListOf<Contact>()

            if (value is FormValue.FormContactList) {
                contacts.addAll(value.contactList)
            } else if (value is FormValue.FormContact) {
                contacts.add(value.contact)
            }

            // The current free text is passed along with the contacts when the tokens are built.
            val parsedContacts = ParsedContacts(contacts, _editTextContent)
            _contactsGroup.setContent(ParsedContactTokens(parsedContacts, true))
            _editText.hint = null

            _selectedContacts.clear()
            // Refilled from parsedContacts.contacts so the list matches what the tokens were built
            // from.
            _selectedContacts.addAll(parsedContacts.contacts)
            // One or more selected contacts set requireEmail to true; an empty selection sets it
            // to false.
            _dropdownAdapter.requireEmail = !_selectedContacts.isEmpty()

            // A popup that is already open is re-shown without a filter so its rows reflect the
            // new selection.
            if (_editText.isPopupShowing) {
                _editText.showCompletionPopupWithoutFilter()
            }
        } else if (value is FormValue.FormBlank || value is FormValue.FormString) {
            val text = if (value is FormValue.FormBlank) value.string else (value as FormValue.FormString).string

            _selectedContacts.clear()
            _contactsGroup.setContent(ParsedContactTokens(text, false, true))
            // The guard stops this write from reaching the listener as a text change, which would
            // send the form its own value back.
            _doNotPropagateChangeTextEvent = true
            _editText.setText(text, false)
            selectAllEditText()
            _doNotPropagateChangeTextEvent = false
            _editText.setHint(R.string.native_forms_dropdown_select_value)
            // The selection was cleared above, so this always sets requireEmail to false.
            _dropdownAdapter.requireEmail = !_selectedContacts.isEmpty()

            if (_editText.isPopupShowing) {
                _editText.showCompletionPopupWithoutFilter()
            }
        } else {
            throw IllegalStateException()
        }
    }

    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    override fun getRootView(): View {
        return _rootView
    }

    override fun focus() {
        _contactsGroup.requestLastVisibleChildFocus()
    }

    /**
     * The select handler depends on allowMultipleSelections. Multi-select toggles the picked
     * contact in a copy of the selection, while single-select closes the dropdown and passes the
     * raw ContactInfo on.
     */
    private fun createAdapter(): ContactsDropdownTextAdapter {
        val contactListener = object : OnContactSelectListener {
            override fun onContactSelected(contactInfo: ContactInfo) {
                val contactEmail = contactInfo.email
                // A row without an email cannot become a Contact, so it takes the same path as
                // single-select.
                if (contactEmail != null) {
                    val contact = ContactUtil.makeNewContact(contactInfo.name, contactEmail)
                    // Works on a copy, so _selectedContacts is untouched here. Membership uses
                    // Contact equality: with [A, B] selected, picking B yields [A] and picking C
                    // yields [A, B, C].
                    val result = ArrayList<Contact>(_selectedContacts)
                    if (_selectedContacts.contains(contact)) {
                        result.remove(contact)
                    } else {
                        result.add(contact)
                    }
                    _doNotPropagateChangeTextEvent = true
                    // Clears the typed search text after a pick without reporting it as a text
                    // change.
                    _editText.setText("", false)
                    _doNotPropagateChangeTextEvent = false

                    _listener.onContactSelected(result)
                } else {
                    _editText.dismissDropDown()
                    _listener.onContactInfoSelected(contactInfo)
                }
            }
        }

        val listener = object: OnContactSelectListener {
            override fun onContactSelected(contactInfo: ContactInfo) {
                _editText.dismissDropDown()
                _listener.onContactInfoSelected(contactInfo)
            }
        }

        // The context is cast to SessionActivity to reach its session, so creating this cell from
        // any other context throws ClassCastException.
        return ContactsDropdownTextAdapter(
            _context,
            (_context as SessionActivity).session,
            _field.options,
            _selectedContacts,
            ContactListSettings(_field.isShowOnlyPreferredContacts, _field.allowMultipleSelections, _bitmapCache),
            if (_field.allowMultipleSelections) contactListener else listener
        )
    }

    /**
     * Shared by focus changes on the free-text field and on tokens. isFieldHasFocus decides
     * whether the field as a whole still holds focus.
     */
    private fun onFocusChange(v: View, hasFocus: Boolean) {
        val isAnyChildFocused = isFieldHasFocus

        if (!isAnyChildFocused) {
            _editText.dismissDropDown()
        }

        // Runs only when the field was not focused before or has now lost focus. A focus move
        // between children of an already focused field skips all of it.
        if (!_focused || !isAnyChildFocused) {
            if (!hasFocus) {
                // On losing focus, the token row is asked to tokenize its input, then the free
                // text is cleared without being reported.
                _contactsGroup.tokenizeInput()
                _doNotPropagateChangeTextEvent = true
                _editText.setText("", false)
                _doNotPropagateChangeTextEvent = false
            }

            _focused = isAnyChildFocused
            // Posted to the view's queue, so the listener runs after this focus callback returns
            // rather than inside it.
            _editText.post(object : Runnable {
                public override fun run() {
                    _listener.onFocusChanged(hasFocus)
                }
            })
            if (v === _editText) {
                if (hasFocus) {
                    _editText.post {
                        _editText.selectAll()
                    }
                    _editText.showCompletionPopupWithoutFilter()
                } else {
                    // hide keyboard
                    val inputMethodManager = _editText.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
    }

    /**
     * Scans only the direct children of the token row and returns false when it has none.
     */
    private val isFieldHasFocus: Boolean
        get() {
            for (i in 0 until _contactsGroup.childCount) {
                if (_contactsGroup.getChildAt(i).isFocused) {
                    return true
                }
            }
            return false
        }

    private fun initEditText() {

        _editText.apply {
            // The 300 ms delay bounds the window set by the dismiss; a tap arriving after it opens
            // the popup normally.
            setOnDismissListener{
                _skipShowPopup = true
                postDelayed(Runnable { _skipShowPopup = false }, 300)
            }

            isFocusable = true
            isFocusableInTouchMode = true
            setOnClickListener {
                // Any tap clears the error display, even when the popup stays closed.
                errorStateUI(null)
                if (!_skipShowPopup)
                    showCompletionPopupWithoutFilter()
            }
            tag = _field
            // A threshold of 0 lets suggestions appear before any character is typed.
            threshold = 0
            setAdapter(_dropdownAdapter)
            _pickerGroup.setBackgroundResource(R.drawable.native_form_text_bg_selector_paddingless)
            // The chevron is shown only when the field has predefined options; otherwise it is
            // GONE, though initChevron still installs its click handler.
            val hasPredefinedOptions = _field.options.size() > 0
            val dropdownIcon = _rootView.findViewById<ImageView>(R.id.dropdown_icon)
            dropdownIcon.visibility = if (hasPredefinedOptions) View.VISIBLE else View.GONE
            setDropDownAnchorView(_pickerGroup)

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (_doNotPropagateChangeTextEvent) {
                        _doNotPropagateChangeTextEvent = false
                        return
                    }

                    // Text goes to the token row first. Only when that returns false, and the
                    // field is single-select or has nothing selected, is it forwarded; with two
                    // contacts chosen in multi-select, typed text is not reported.
                    if (!_contactsGroup.afterTextChanged(s.toString())) {
                        if (!_field.allowMultipleSelections || _selectedContacts.isEmpty()) {
                            _listener.onTextChanged(s)
                        }
                    }
                }
            })
        }
    }

    /**
     * A chevron tap toggles the dropdown, and opening it first moves focus into the field. The
     * icon's hit box grows by native_forms_boolean_extended_click_area on every side through a
     * delegate that replaces any touch delegate its parent already had.
     */
    private fun initChevron() {

        val dummyBackground = _rootView.findViewById<ImageView>(R.id.dropdown_icon)
        dummyBackground.setOnClickListener {
            if (_skipShowPopup)
                return@setOnClickListener
            if (_editText.isPopupShowing) {
                _editText.dismissDropDown()
            } else {
                focus()
                _editText.showCompletionPopupWithoutFilter()
            }
        }

        val parent = dummyBackground.parent as View
        val touchDelegate = MultipleTouchDelegate(parent)
        val delta = _context.resources.getDimensionPixelSize(R.dimen.native_forms_boolean_extended_click_area)
        touchDelegate.addExpandedHitBox(dummyBackground, delta, delta, delta, delta)
        parent.touchDelegate = touchDelegate
    }

    private fun initLabels() {
        initLabelView(_rootView, _field.getLabel(_rootView.context), _field.description)
    }

    /**
     * Puts the cursor after the last character rather than selecting a range: for "Ann" it calls
     * setSelection(3), and with no text setSelection(0).
     */
    private fun selectAllEditText() {
        _editText.setSelection(_editText.text?.length?: 0)
    }

    /**
     * Carries token-row events back into this cell: value changes, focus, free-text reads and
     * writes, and token resolution.
     */
    private inner class InputListener : TokenizedInputView.Listener {

        override fun onValueChanged(data: ParsedTokens<out Tokenizable>) {
            // Non-empty tokens are reported as a full contact list, which assumes every token is a
            // contact token since the cast below throws otherwise. Empty tokens clear the
            // selection and report the free text instead.
            if (!data.tokens.isEmpty()) {
                if (_doNotPropagateChangeContactEvent) {
                    _doNotPropagateChangeContactEvent = false
                } else {
                    val parsedTokenContacts = data as ParsedContactTokens
                    val parsedContacts = parsedTokenContacts.toParsedContacts()
                    _listener.onContactSelected(parsedContacts.contacts)
                }
            } else {
                _selectedContacts.clear()
                _dropdownAdapter.requireEmail = !_selectedContacts.isEmpty()
                if (_field.allowMultipleSelections && !data.tokens.isEmpty()) {
                    return
                }
                _listener.onTextChanged(data.freetext)
            }
            // Both branches end by syncing the edit text to the token row's free text without
            // echoing it.
            _doNotPropagateChangeTextEvent = true
            _editText.setText(data.freetext, false)
            selectAllEditText()
            _doNotPropagateChangeTextEvent = false
        }

        override fun isMultiSelection(): Boolean {
            return _field.allowMultipleSelections
        }

        override fun onEditTextFocusChanged(v: EditText, hasFocus: Boolean) {
            onFocusChange(v, hasFocus)
        }

        override fun onTokenFocusChanged(v: View, hasFocus: Boolean) {
            onFocusChange(v, hasFocus)
        }

        override fun getFreetext(): String {
            return _editTextContent
        }

        override fun setFreetext(text: String) {
            _doNotPropagateChangeTextEvent = true
            _editText.setText(text, false)
            selectAllEditText()
            _doNotPropagateChangeTextEvent = false
        }

        override fun requestFreetextFocus() {
            _editText.requestFocus()
            KeyboardUtil.showKeyboardForView(_editText)
            selectAllEditText()
        }

        /**
         * Swaps in the adapter's matching contact when it is a different instance (identity, not
         * equality) and keeps the small-image setting; the same instance returns the original
         * token.
         */
        override fun resolveTokenizable(tokenizable: Tokenizable): Tokenizable {
            val original = tokenizable as ContactToken
            val resolved = _dropdownAdapter.getMatchingContact(original.contact)

            return if (resolved !== original.contact) {
                ContactToken(resolved, original.useSmallImage)
            } else {
                original
            }
        }

        override fun onReturnKeyPressedOnToken() {
            _listener.onDoneKeyPressed(_rootView)
        }

        override fun onBackPressedWhileFocused(): Boolean {
            return false
        }
    }

    /**
     * A non-null error fills the message text, marks the edit text activated and shows the error
     * bar; null deactivates it and hides the bar.
     */
    internal fun errorStateUI(error: FormError?) {
        if (error != null) {
            val errorMessageView = _rootView.findViewById<View>(R.id.error_message_text) as TextView
            val context = _rootView.context
            errorMessageView.text = error.getString(context)
            _editText.isActivated = true
            val errorBarView = _rootView.findViewById<View>(R.id.error_bar) as LinearLayout
            errorBarView.visibility = View.VISIBLE
        } else {
            _editText.isActivated = false
            val errorBarView = _rootView.findViewById<View>(R.id.error_bar) as LinearLayout
            errorBarView.visibility = View.GONE
        }
    }
}
