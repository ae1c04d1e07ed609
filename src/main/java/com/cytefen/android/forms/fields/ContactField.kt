/*
 * Builds a form field for picking contacts: a tokenized input view shows chosen contacts as tokens
 * next to free text typed in an autocomplete edit text, and a dropdown adapter offers suggestions
 * under the picker group. Values from the form come in through setCellValue and are drawn as
 * tokens or as free text. User actions go back out through Listener callbacks: a toggled contact
 * list, a raw ContactInfo, changed text, focus or an inline error. The selectedContacts list is
 * passed to the adapter, and flag fields stop text the code writes itself from being reported as
 * user edits. Focus is tracked across all children of the token group, so moving between them does
 * not count as entering or leaving the field.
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
import com.cytefen.android.contacts.model.ContactInfo
import com.cytefen.android.dropdownpicker.ContactListSettings
import com.cytefen.android.dropdownpicker.ContactsDropdownTextAdapter
import com.cytefen.android.dropdownpicker.OnContactSelectListener
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.R
import com.cytefen.android.forms.databinding.NativeFormContactFieldBinding
import com.cytefen.android.forms.databinding.NativeFormsLabelBinding
import com.cytefen.android.forms.definition.ContactFieldDefinition
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.framework.model.ParsedContacts
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.tokenizedinput.ContactToken
import com.cytefen.android.tokenizedinput.ContactTokenViewFactory
import com.cytefen.android.tokenizedinput.ParsedContactTokens
import com.cytefen.android.tokenizedinput.ParsedTokens
import com.cytefen.android.tokenizedinput.Tokenizable
import com.cytefen.android.tokenizedinput.TokenizedInputView
import com.cytefen.android.util.ContactUtil
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.ux.text.AutoCompleteTextView
import com.cytefen.android.view.MultipleTouchDelegate
import com.cytefen.smsheet.Contact

class ContactField(
    fieldsContainer: ViewGroup,
    inflater: LayoutInflater,
    private val _fieldDefinition: ContactFieldDefinition,
    private val _bitmapCache: BitmapCache,
    private val _userSettingsProvider: UserSettingsProvider,
    private val _contactsRepository: ContactsRepository,
    private val _contactsSearchRepository: ContactsSearchRepository,
    private val _listener: Listener
) : NativeForm.FormField, NativeForm.FocusableField {

    private val binding = NativeFormContactFieldBinding.inflate(inflater, fieldsContainer, false)
    private val editText: AutoCompleteTextView = binding.edit
    private val contactsGroup: TokenizedInputView = binding.contactsGroup
    private val pickerGroup: ConstraintLayout = binding.pickerGroup
    private val context = fieldsContainer.context
    private val selectedContacts = ArrayList<Contact>()
    /**
     * Must be declared after selectedContacts and context, because createAdapter reads both while
     * the properties are being set up.
     */
    private val dropdownAdapter: ContactsDropdownTextAdapter = createAdapter()
    /**
     * Set to true around setText calls made by the code. The TextWatcher then skips that one
     * change and clears the flag.
     */
    private var doNotPropagateChangeTextEvent = false
    /**
     * When true, the next non-empty token change is not reported as a selection, and the flag is
     * cleared.
     */
    private var doNotPropagateChangeContactEvent = false
    /**
     * Stays true for 300 ms after the dropdown is dismissed, so a tap that closed the popup does
     * not reopen it at once through the click handlers.
     */
    private var skipShowPopup = false
    /**
     * Records whether a child of contactsGroup had focus at the last focus change. It is used to
     * ignore focus moving between those children.
     */
    private var focused = false

    /**
     * The factory, bitmap cache and listener are set on contactsGroup before the edit text is
     * wired up. Later content and focus events therefore reach InputListener.
     */
    init {
        contactsGroup.setFactory(ContactTokenViewFactory(true))
        contactsGroup.setOnClickListener { focus() }
        contactsGroup.setBitmapCache(_bitmapCache)
        contactsGroup.setListener(InputListener())
        initLabels()
        initChevron()
        initEditText()
    }


    override val rootView: View get() = binding.root

    override val isShowingError: Boolean get() = binding.errorBar.root.visibility == View.VISIBLE

    /**
     * Checks only the direct children of contactsGroup, and uses isFocused, which is true only for
     * the view that holds focus itself.
     */
    fun isFieldHasFocus(): Boolean {
        for (i in 0 until contactsGroup.childCount) {
            val child = contactsGroup.getChildAt(i)
            if (child.isFocused) return true
        }
        return false
    }

    fun getEditTextContent(): String {
        return editText.text?.toString() ?: ""
    }

    /**
     * Shows a contact or contact list value as tokens, or a blank or string value as free text.
     *
     * @param value FormValue
     */
    override fun setCellValue(value: FormValue) {
        // In the contact branch, ParsedContacts is given the current edit text as free text, so
        // whatever the user has typed stays next to the new tokens.
        if (value is FormValue.FormContactList || value is FormValue.FormContact) {
            val contactInfoList = ArrayList<Contact>()
            if (value is FormValue.FormContactList) {
                contactInfoList.addAll(value.contactList)
            } else {
                contactInfoList.add((value as FormValue.FormContact).contact)
            }
            val parsedContacts = ParsedContacts(contactInfoList, getEditTextContent())

            contactsGroup.setContent(ParsedContactTokens(parsedContacts, true))

            editText.setHint(null)
            selectedContacts.clear()
            selectedContacts.addAll(parsedContacts.contacts)
            // Email is required once at least one contact is selected. An empty FormContactList
            // leaves the list empty and passes false.
            dropdownAdapter.setRequireEmail(!selectedContacts.isEmpty())
            // An open popup is shown again without a filter so it reflects the new selection.
            if (editText.isPopupShowing) {
                editText.showCompletionPopupWithoutFilter()
            }
        } else if (value is FormValue.FormBlank || value is FormValue.FormString) {
            val text =
                if (value is FormValue.FormBlank) value.string else (value as FormValue.FormString).string

            selectedContacts.clear()
            contactsGroup.setContent(ParsedContactTokens(text, false, true))
            // The flag stops the TextWatcher from reporting the form's own value back through
            // onTextChanged.
            doNotPropagateChangeTextEvent = true
            editText.setText(text, false)
            selectAllEditText()
            doNotPropagateChangeTextEvent = false
            editText.setHint(R.string.native_forms_dropdown_select_value)
            // selectedContacts was cleared above, so this branch always passes false.
            dropdownAdapter.setRequireEmail(!selectedContacts.isEmpty())
            if (editText.isPopupShowing) {
                editText.showCompletionPopupWithoutFilter()
            }
        } else {
            // Any other FormValue subtype cannot be shown by this field.
            throw IllegalStateException()
        }
    }

    /**
     * Sets a field error, or clears it when null
     *
     * @param error FormError
     */
    override fun setError(error: FormError?) {
        errorStateUI(error)
    }

    override fun focus() {
        contactsGroup.requestLastVisibleChildFocus()
    }

    /**
     * The multi-select listener toggles a contact that has an email. Given selected [A], picking A
     * reports [] and picking B reports [A, B]. The check uses Contact equality through contains.
     * selectedContacts itself is not changed here; it changes only in setCellValue and in
     * InputListener.onValueChanged. A suggestion without an email closes the dropdown and is
     * passed on as a raw ContactInfo. The single-select listener always does the latter.
     */
    fun createAdapter(): ContactsDropdownTextAdapter {
        val multiSelectListener =
            OnContactSelectListener { newSelection: ContactInfo ->
                val email = newSelection.email
                if (email != null) {
                    val name = newSelection.name
                    val c = ContactUtil.makeNewContact(name, email)
                    val parsedContacts = ArrayList(selectedContacts)
                    if (selectedContacts.contains(c)) {
                        parsedContacts.remove(c)
                    } else {
                        parsedContacts.add(c)
                    }
                    // The typed search text is cleared silently, so it does not appear as a text
                    // edit next to the contact selection.
                    doNotPropagateChangeTextEvent = true
                    editText.setText("", false)
                    doNotPropagateChangeTextEvent = false
                    _listener.onContactSelected(parsedContacts)
                } else {
                    editText.dismissDropDown()
                    _listener.onContactInfoSelected(newSelection)
                }
            }
        val singleSelectListener =
            OnContactSelectListener { newSelection: ContactInfo ->
                editText.dismissDropDown()
                _listener.onContactInfoSelected(newSelection)
            }

        return ContactsDropdownTextAdapter(
            context,
            _userSettingsProvider,
            _contactsRepository,
            _contactsSearchRepository,
            _fieldDefinition.options,
            selectedContacts,
            ContactListSettings(
                _fieldDefinition.isShowOnlyPreferredContacts,
                _fieldDefinition.allowMultipleSelections,
                _bitmapCache
            ),
            if (_fieldDefinition.allowMultipleSelections) multiSelectListener else singleSelectListener
        )
    }

    /**
     * Called for both the edit text and the token views. The dropdown closes whenever no child of
     * contactsGroup has focus.
     */
    fun onFocusChange(v: View, hasFocus: Boolean) {
        val fieldHasFocus = isFieldHasFocus()

        if (!fieldHasFocus) {
            editText.dismissDropDown()
        }

        // Focus moved from one child to another inside the field, so the steps for entering or
        // leaving the field are skipped.
        if (focused && fieldHasFocus) return

        // When the view loses focus, leftover typed text is turned into tokens and the edit text
        // is cleared without reporting it.
        if (!hasFocus) {
            contactsGroup.tokenizeInput()
            doNotPropagateChangeTextEvent = true
            editText.setText("", false)
            doNotPropagateChangeTextEvent = false
        }

        focused = fieldHasFocus

        // Posted, so the listener runs on a later pass of the message loop, after this focus
        // callback returns.
        editText.post { _listener.onFocusChanged(hasFocus) }

        // Only touch the popup or the keyboard when the change concerns the edit text itself.
        if (v == editText) {
            if (hasFocus) {
                editText.post { editText.selectAll() }
                editText.showCompletionPopupWithoutFilter()
            } else {
                // Hide the keyboard
                val context = v.context
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
            }
        }
    }

    /**
     * After a dismissal, skipShowPopup blocks the edit text click and the chevron from reopening
     * the popup for 300 ms.
     */
    fun initEditText() {
        editText.setOnDismissListener {
            skipShowPopup = true
            editText.postDelayed({ skipShowPopup = false }, 300)
        }

        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.setOnClickListener {
            // Tapping the text clears any error shown before the popup opens.
            errorStateUI(null)
            if (!skipShowPopup) editText.showCompletionPopupWithoutFilter()
        }

        editText.tag = _fieldDefinition

        // Config the drop-down menu
        editText.threshold = 0
        editText.setAdapter(dropdownAdapter)
        pickerGroup.setBackgroundResource(R.drawable.native_form_text_bg_selector_paddingless)
        // The chevron is shown only when the definition has options. For zero options it is GONE.
        val showDropdown = _fieldDefinition.options.size() > 0
        binding.dropdownIcon.visibility = if (showDropdown) View.VISIBLE else View.GONE

        // The dropdown is anchored to the whole picker group rather than to the edit text alone.
        editText.setDropDownAnchorView(pickerGroup)

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Skips exactly one change made by the code and clears the flag. The callers also
                // clear it after setText.
                if (doNotPropagateChangeTextEvent) {
                    doNotPropagateChangeTextEvent = false
                    return
                }

                // do nothing if we tokenized it
                if (!contactsGroup.afterTextChanged(s.toString()) &&
                    (!_fieldDefinition.allowMultipleSelections || selectedContacts.isEmpty())
                ) {
                    _listener.onTextChanged(s)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Tapping the chevron toggles the popup. It does nothing while skipShowPopup is set, so the
     * tap that just dismissed the popup cannot reopen it.
     */
    fun initChevron() {
        val dropdownIcon = binding.dropdownIcon
        dropdownIcon.setOnClickListener {
            if (skipShowPopup) return@setOnClickListener

            if (editText.isPopupShowing) {
                editText.dismissDropDown()
            } else {
                focus()
                editText.showCompletionPopupWithoutFilter()
            }
        }

        // A touch delegate on the chevron's parent widens its hit box by the same dimension on all
        // four sides. It replaces any touch delegate the parent had.
        val parent = dropdownIcon.parent as View
        val multipleTouchDelegate = MultipleTouchDelegate(parent).apply {
            val extendedClickArea = dropdownIcon.context.resources.getDimensionPixelSize(R.dimen.native_forms_boolean_extended_click_area)
            addExpandedHitBox(dropdownIcon, extendedClickArea, extendedClickArea, extendedClickArea, extendedClickArea)
        }

        parent.touchDelegate = multipleTouchDelegate
    }

    private fun initLabels() {
        val label = _fieldDefinition.getLabel(binding.root.context)
        val description = _fieldDefinition.description

        NativeFormsLabelBinding.bind(binding.root).apply {
            val labelTextView = this.label
            val descriptionTextView = this.description
            initLabelView(labelTextView, descriptionTextView, label, description)
        }
    }

    /**
     * Puts the cursor after the last character, or at 0 when the text is null.
     */
    fun selectAllEditText() = editText.setSelection(editText.text?.length ?: 0)

    /**
     * A non-null error sets its message, marks the edit text as activated and shows the error bar,
     * then reports the error's text resource id. Null deactivates the edit text and hides the bar.
     */
    private fun errorStateUI(error: FormError?) {
        binding.apply {
            if (error != null) {
                errorBar.errorMessageText.text = error.getString(root.context)
                edit.isActivated = true
                errorBar.root.visibility = View.VISIBLE
                _listener.onInlineErrorDisplayed(error.textResId)
            } else {
                edit.isActivated = false
                errorBar.root.visibility = View.GONE
            }
        }
    }

    /**
     * Handles callbacks from the tokenized input view. It turns token changes into Listener calls
     * and keeps the edit text in step with the view's free text.
     */
    inner class InputListener : TokenizedInputView.Listener {
        override fun onValueChanged(parsedTokens: ParsedTokens<*>) {
            // With no tokens left, the selection is cleared, the email requirement is dropped and
            // the free text is reported. With tokens, the contacts are reported unless the
            // one-shot suppression flag is set.
            if (parsedTokens.tokens.isEmpty()) {
                selectedContacts.clear()
                dropdownAdapter.setRequireEmail(!selectedContacts.isEmpty())
                if (!_fieldDefinition.allowMultipleSelections || parsedTokens.tokens.isEmpty()) {
                    _listener.onTextChanged(parsedTokens.freetext)
                }
            } else {
                if (doNotPropagateChangeContactEvent) {
                    doNotPropagateChangeContactEvent = false
                } else {
                    // The cast assumes content set on contactsGroup is always built from
                    // ParsedContactTokens, as in setCellValue.
                    _listener.onContactSelected((parsedTokens as ParsedContactTokens).toParsedContacts().contacts)
                }
            }

            // The free text is copied into the edit text silently, so it is not reported a second
            // time.
            doNotPropagateChangeTextEvent = true
            editText.setText(parsedTokens.freetext, false)
            selectAllEditText()
            doNotPropagateChangeTextEvent = false
        }

        override fun onEditTextFocusChanged(editText: EditText, hasFocus: Boolean) {
            onFocusChange(editText, hasFocus)
        }

        override fun onTokenFocusChanged(tokenView: View, hasFocus: Boolean) {
            onFocusChange(tokenView, hasFocus)
        }

        override fun onReturnKeyPressedOnToken() {
            _listener.onDoneKeyPressed(binding.root)
        }

        override fun onBackPressedWhileFocused(): Boolean = false

        override fun getFreetext(): String = getEditTextContent()

        override fun setFreetext(text: String) {
            doNotPropagateChangeTextEvent = true
            editText.setText(text, false)
            selectAllEditText()
            doNotPropagateChangeTextEvent = false
        }

        override fun isMultiSelection(): Boolean = _fieldDefinition.allowMultipleSelections

        /**
         * Swaps the token's contact for the adapter's matching contact. Because the check uses
         * identity (!==), a new token is built only when the adapter returns a different instance.
         */
        override fun resolveTokenizable(tokenizable: Tokenizable): Tokenizable {
            val contactToken = tokenizable as ContactToken
            val resolvedContact = dropdownAdapter.getMatchingContact(contactToken.contact)

            return if (resolvedContact !== contactToken.contact) {
                // Only create new token object if it actually
                // needs to be updated
                ContactToken(resolvedContact, contactToken.useSmallImage)
            } else contactToken
        }

        /**
         * Focuses the edit text, shows the keyboard and puts the cursor at the end.
         */
        override fun requestFreetextFocus() {
            editText.requestFocus()
            KeyboardUtil.showKeyboardForView(editText)
            selectAllEditText()
        }
    }

    /**
     * Callbacks to the hosting form. onInlineErrorDisplayed receives the error's string resource
     * id, not the message text.
     */
    interface Listener {
        fun onContactInfoSelected(contactInfo: ContactInfo)
        fun onContactSelected(contacts: List<Contact>)
        fun onTextChanged(text: CharSequence)
        fun onDoneKeyPressed(cellRootView: View)
        fun onInlineErrorDisplayed(errorMessage: Int)
        fun onFocusChanged(isFocused: Boolean)
    }
}
