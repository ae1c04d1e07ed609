/*
 * Builds an Android form screen from a FormDefinition and relays what the user does to one
 * NativeForm.Listener. Construction inflates the binding, passes each visible definition to
 * FormListBuilder, and records the resulting FormField under its definition key in cellValueMap,
 * except the attachments field, which is kept separately. User actions arrive through small
 * per-field listener objects that only forward to _listener. The owner pushes values, errors,
 * visibility, focus and scroll back through the public update methods, which look fields up by
 * key. A key missing from the map makes the methods that use !! throw, while updateVisibility and
 * focus simply ignore it.
 */
package com.cytefen.android.forms

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.core.view.ViewCompat
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager

import com.cytefen.android.contacts.model.ContactInfo
import com.cytefen.android.forms.databinding.NativeFormBinding
import com.cytefen.android.forms.definition.AttachmentsFieldDefinition
import com.cytefen.android.forms.definition.BooleanFieldDefinition
import com.cytefen.android.forms.definition.CalendarFieldDefinition
import com.cytefen.android.forms.definition.ContactFieldDefinition
import com.cytefen.android.forms.definition.DividerDefinition
import com.cytefen.android.forms.definition.EmailReceiptDefinition
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.FormDefinition
import com.cytefen.android.forms.definition.FormFieldDefinition
import com.cytefen.android.forms.definition.HeadingDefinition
import com.cytefen.android.forms.definition.MultiCheckboxFieldDefinition
import com.cytefen.android.forms.definition.RadioGroupFieldDefinition
import com.cytefen.android.forms.definition.StringDropdownFieldDefinition
import com.cytefen.android.forms.definition.SymbolDropdownFieldDefinition
import com.cytefen.android.forms.definition.TextNumberFieldDefinition
import com.cytefen.android.forms.fields.AttachmentsField
import com.cytefen.android.forms.fields.BooleanField
import com.cytefen.android.forms.fields.CalendarField
import com.cytefen.android.forms.fields.CheckboxGroupField
import com.cytefen.android.forms.fields.ContactField
import com.cytefen.android.forms.fields.DropdownPickerField
import com.cytefen.android.forms.fields.FormListBuilder
import com.cytefen.android.forms.fields.MultiDropdownField
import com.cytefen.android.forms.fields.PhoneNumberField
import com.cytefen.android.forms.fields.RadioGroupField
import com.cytefen.android.forms.fields.TextEditField
import com.cytefen.android.forms.values.FormAttachment
import com.cytefen.android.forms.values.FormError
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.ConfigurationChangeListener
import com.cytefen.android.framework.util.bindContentDescription
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.getLocaleDateTime
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.smsheet.Contact

import java.text.Collator

import org.joda.time.LocalDate

/*
    NativeForm encapsulates the native form UI and logic for building the form, populating it with fields,
    and handling form events.  It takes the perspective of a "view", contains no calls into business logic,
    and gets and sets the state of the UI via methods.  The UI state is passed up via its listener interface.
 */
class NativeForm(
    context: Context,
    parentView: ViewGroup,
    formDefinition: FormDefinition,
    confirmationText: String?,
    showOfflineMessage: Boolean,
    private val _bitmapCache: BitmapCache,
    private val _collator: Collator,
    private val _userSettingsProvider: UserSettingsProvider,
    private val _contactsRepository: ContactsRepository,
    private val _contactsSearchRepository: ContactsSearchRepository,
    private val _showDialog: (Dialog) -> Unit,
    private val _dismissDialog: (Dialog) -> Unit,
    private val _listener: NativeForm.Listener)
    : ConfigurationChangeListener {

    /**
     * Every callback carries the definition that raised it, so one implementation can route events
     * for all fields. Indices and the errorMessage Int are passed through exactly as the field
     * views report them.
     */
    interface Listener {
        fun onTextEdit(field: FormDataFieldDefinition, text: CharSequence?)
        fun onPhoneNumberTextEdit(field: FormDataFieldDefinition, text: CharSequence?, format: FormDataFieldDefinition.Validation.PhoneNumber.Format)
        fun onOptionSelected(field: FormDataFieldDefinition, index: Int)
        fun onOptionCleared(field: FormDataFieldDefinition)
        fun onOptionsSelected(field: FormDataFieldDefinition, options: List<String>)
        fun onLeavingEditing(field: FormDataFieldDefinition)
        fun onBooleanChanged(field: FormDataFieldDefinition, value: Boolean)
        fun onDateSelected(field: FormDataFieldDefinition, localDate: LocalDate)
        fun onContactSelected(field: FormDataFieldDefinition, contacts: List<Contact>)
        fun onContactInfoSelected(field: ContactFieldDefinition, contactInfo: ContactInfo)
        fun onAddAttachmentsClicked()
        fun onAttachmentMenuClicked(index: Int)
        fun onOpenAttachmentPreviewClicked(index: Int)
        fun onInlineErrorDisplayed(errorMessage: Int)
        fun onSubmitClicked()
        fun onResetClicked()
        fun onLocationClicked(field: FormDataFieldDefinition)
        fun onBarcodeClicked(field: FormDataFieldDefinition)
        fun onSendCopyOfResponseClicked(isChecked: Boolean)
        fun onStartEditing(field: FormDataFieldDefinition)
        fun onStartPicklistEditing(field: FormDataFieldDefinition)
    }

    /**
     * The binding is inflated with attachToParent false, so the caller has to add this view to its
     * parent itself.
     */
    val rootView: View
        get() = binding.root

    /**
     * Only calendar fields are added here, in addCalendarField, and onConfigurationChanged
     * forwards each change to them in the order they were added.
     */
    private val configurationChangeListeners = ArrayList<ConfigurationChangeListener>()
    /**
     * This is true from the start to the end of an AutoTransition. While it is set,
     * beginTransitions ignores new calls, so only the first triggering key of overlapping changes
     * gets scrolled to.
     */
    private var inTransition = false
    val binding: NativeFormBinding = NativeFormBinding.inflate(LayoutInflater.from(context), parentView, false)
    /**
     * Holds one entry per visible definition built by addFieldViews, plus the email receipt entry.
     * A later entry with the same key replaces an earlier one. The attachments field is never put
     * here.
     */
    private val cellValueMap = HashMap<String, FormField>()
    /**
     * This stays null unless email confirmation is enabled, and updateSendResponseValue does
     * nothing then.
     */
    private var sendResponseCheckBox: CheckBox? = null
    /**
     * This stays null when the form has no attachments definition, and every attachments method
     * then does nothing.
     */
    private var attachmentsField: AttachmentsField? = null

    /**
     * The edit bar starts hidden and appears only when a text or number field without validation
     * gains focus.
     */
    init {
        binding.editBar.root.visibility = View.GONE

        populateViewsFromFormDefinition(formDefinition)

        val offlineMessage = binding.scrollView.offlineMessage
        offlineMessage.visibility = if (showOfflineMessage) View.VISIBLE else View.GONE

        // When the offline message is shown, the confirmation text is not shown. An empty
        // confirmation string is also dropped by showSubmitConfirmationMessage.
        if (!showOfflineMessage && confirmationText != null) {
            showSubmitConfirmationMessage(confirmationText)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        for (listener in configurationChangeListeners) {
            listener.onConfigurationChanged(newConfig)
        }
    }

    /**
     * Passing null clears the error. The key must have been registered, or the !! throws.
     */
    fun updateFieldError(field: FormDataFieldDefinition, error: FormError?) {
        cellValueMap[field.key]!!.setError(error)
    }

    /**
     * The value is applied first. When showError is false the current error is left as it is, not
     * cleared. When it is true, the error is recomputed from field.checkValue against the new
     * value.
     */
    fun updateFieldValue(field: FormDataFieldDefinition, value: FormValue, showError: Boolean) {
        val formField = cellValueMap[field.key]!!

        formField.setCellValue(value)

        if (showError) {
            formField.setError(field.checkValue(value))
        }
    }

    /**
     * This throws for keys that were never registered, such as those of definitions that were
     * invisible when the form was built.
     */
    fun isShowingError(field: FormDataFieldDefinition): Boolean {
        return cellValueMap[field.key]!!.isShowingError
    }

    /**
     * beginDelayedTransition animates layout changes made to fieldsContainer after this call. So
     * call this first, and then change visibility, for example with updateVisibility.
     */
    fun beginTransitions(triggeringFieldKey: String) {
        if (inTransition) {
            return
        }

        val transition = AutoTransition()
                .setDuration(300)
                .addListener(object : TransitionListenerAdapter() {
                    override fun onTransitionStart(transition: Transition) {
                        inTransition = true
                    }

                    // The scroll waits until the animation ends so that it targets the field's
                    // final position. triggeringFieldKey must be in cellValueMap, because
                    // scrollToField uses !!.
                    override fun onTransitionEnd(transition: Transition) {
                        scrollToField(triggeringFieldKey)
                        inTransition = false
                    }
                })

        TransitionManager.beginDelayedTransition(binding.scrollView.fieldsContainer, transition)
    }

    /**
     * Attachments are handled on their own because they are not in cellValueMap. Any other key
     * that was not built, such as one whose definition was invisible at build time, is silently
     * ignored, so such a field can never be made visible.
     */
    fun updateVisibility(fieldDefinition: FormFieldDefinition, isVisible: Boolean) {
        if(fieldDefinition is AttachmentsFieldDefinition) {
            attachmentsField?.rootView?.visibility = if(isVisible) View.VISIBLE else View.GONE
        }
        else {
            val field = cellValueMap[fieldDefinition.key]
            field?.rootView?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    fun updateAttachmentValue(field: AttachmentsFieldDefinition, attachments: List<FormAttachment>, showError: Boolean) {
        // Copying the property into a local val gives a stable reference for the two calls that
        // follow.
        val attachmentsField = attachmentsField

        attachmentsField?.setValue(attachments)
        // Unlike updateFieldValue, a false showError clears the error here, because null is passed
        // to setError.
        attachmentsField?.setError(if (showError) {
            field.checkValue(attachments)
        }
        else {
            null
        })
    }

    fun updateSendResponseValue(sendResponse: Boolean) {
        sendResponseCheckBox?.isChecked = sendResponse
    }

    fun showSubmitConfirmationMessage(message: String) {
        // An empty message leaves the view as it was. Linkify.ALL turns URLs, email addresses and
        // phone numbers into links, and LinkMovementMethod is what makes taps on those links work.
        if (message.isNotEmpty()) {
            with(binding.scrollView.confirmationMessage) {
                visibility = View.VISIBLE
                autoLinkMask = Linkify.ALL
                movementMethod = LinkMovementMethod.getInstance()
                text = message
            }
        }
    }

    /**
     * Enables or disables the submit button.
     */
    fun enableSubmitButton(enabled: Boolean) {
        // The buttons exist only after initSubmitSection has inflated the submit section. The safe
        // call makes a missing button a no-op.
        binding.scrollView.fieldsContainer.findViewById<View>(R.id.submit_button)?.isEnabled = enabled
    }

    fun enableResetButton(enabled: Boolean) {
        binding.scrollView.fieldsContainer.findViewById<View>(R.id.reset_button)?.isEnabled = enabled
    }

    fun restoreState(savedState: Bundle?) {
        if (savedState != null) {
            // getInt returns 0 when the key is absent. The scroll is posted so that it runs after
            // layout, once the content height is known.
            val scrollPosition = savedState.getInt(KEY_SCROLL_POSITION)
            val scrollView = binding.scrollView.root
            scrollView.post { scrollView.scrollTo(0, scrollPosition) }
        }
    }

    fun saveState(bundle: Bundle) {
        bundle.putInt(KEY_SCROLL_POSITION, binding.scrollView.root.scrollY)
    }

    private fun populateViewsFromFormDefinition(formDefinition: FormDefinition) {
        // Nested scrolling is enabled only when the form's toolbar is expandable.
        ViewCompat.setNestedScrollingEnabled(binding.scrollView.root, formDefinition.isToolbarExpandable)

        // The order matters here. initFields clears fieldsContainer, so the submit section must be
        // inflated afterwards or it would be removed. It then sits below all the fields.
        initDraftMessage(formDefinition.draftUpdatedAt)
        initFields(formDefinition)
        initSubmitSection(formDefinition)
        initBottomDecoration(formDefinition)
    }

    private fun initDraftMessage(draftUpdatedAtTimestamp: Long?) {
        val draftMessage = binding.scrollView.draftMessage
        // A null timestamp hides the message and empties its text. Otherwise the locale-formatted
        // time fills the header string.
        draftMessage.visibility = if (draftUpdatedAtTimestamp == null) View.GONE else View.VISIBLE
        draftMessage.text = if (draftUpdatedAtTimestamp != null) {
            draftMessage.context
                    .getString(R.string.native_forms_draft_meta_header, getLocaleDateTime(draftUpdatedAtTimestamp))
                    .orEmpty()

        } else {
            ""
        }
    }

    private fun initFields(formDefinition: FormDefinition) {
        val fieldsContainer = binding.scrollView.fieldsContainer
        // Making the container focusable, with FOCUS_BEFORE_DESCENDANTS, lets
        // fieldsContainer.requestFocus() take focus away from a child field. The submit, reset,
        // boolean, calendar and radio handlers rely on this to end any editing in progress.
        fieldsContainer.isFocusable = true
        fieldsContainer.isFocusableInTouchMode = true
        fieldsContainer.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        fieldsContainer.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // when the form container currently has focus, manually hide the keyboard
                // to ensure the TextEdit fields do not remain in edit mode
                KeyboardUtil.hideKeyboardFromView(view)
            }
        }
        addFieldViews(formDefinition)
    }

    private fun initBottomDecoration(formDefinition: FormDefinition) {
        binding.scrollView.bottomBrandDecoration.setBackgroundColor(formDefinition.background)
    }

    private fun initSubmitSection(formDefinition: FormDefinition) {
        val fieldsContainer = binding.scrollView.fieldsContainer
        val context: Context = binding.root.context
        // attachToRoot is true, so the section is appended to fieldsContainer after the field
        // views.
        LayoutInflater.from(context).inflate(R.layout.native_forms_submit_section, fieldsContainer, true)

        fieldsContainer.findViewById<View>(R.id.submit_button).setOnClickListener {
            // Taking focus first makes any focused text field lose focus and report
            // onLeavingEditing before the submit click reaches the listener. The reset button does
            // the same.
            fieldsContainer.requestFocus()
            _listener.onSubmitClicked()
        }

        fieldsContainer.findViewById<View>(R.id.reset_button).setOnClickListener {
            fieldsContainer.requestFocus()
            _listener.onResetClicked()
        }

        if (formDefinition.isEmailConfirmationEnabled) {
            val box = fieldsContainer.findViewById<CheckBox>(R.id.send_copy_checkbox)
            box.visibility = View.VISIBLE
            // The checkbox reports every checked change, including those set through
            // updateSendResponseValue.
            box.setOnCheckedChangeListener { _, isChecked -> _listener.onSendCopyOfResponseClicked(isChecked) }

            // first throws NoSuchElementException if there is no EmailReceiptDefinition. It
            // searches all definitions, including invisible ones.
            val emailReceiptDefinition = formDefinition.fieldDefinitions
                    .first { it is EmailReceiptDefinition } as EmailReceiptDefinition
            attachEmailReceipt(box, emailReceiptDefinition)
            sendResponseCheckBox = box
        }
    }

    private fun addFieldViews(formDefinition: FormDefinition) {
        val container = binding.scrollView.fieldsContainer

        // Clearing both the views and the map means a rebuild always starts from an empty form.
        container.removeAllViews()
        cellValueMap.clear()

        val builder = FormListBuilder(container, _bitmapCache, _collator, _userSettingsProvider, _contactsRepository, _contactsSearchRepository)

        // start bitmap cache request set
        _bitmapCache.startRequestSet()

        // Invisible definitions are never built, so they never get a view or a map entry.
        val fieldDefinitions = formDefinition.fieldDefinitions.filter { it.visible }

        for (fieldDefinition in fieldDefinitions) {
            addField(builder, fieldDefinition)
        }

        // end bitmap cache request set
        _bitmapCache.endRequestSet()

        // This runs after every field view has been added to the container.
        container.bindContentDescription()
    }

    private fun addField(builder: FormListBuilder, fieldDefinition: FormFieldDefinition) {
        // A definition type not listed here is skipped without a view. A TextNumber definition
        // with PhoneNumber validation gets the phone field instead of the plain text field.
        when (fieldDefinition) {
            is HeadingDefinition -> {
                addHeading(builder, fieldDefinition)
            }
            is DividerDefinition -> {
                addDivider(builder, fieldDefinition)
            }
            is TextNumberFieldDefinition -> {
                if (fieldDefinition.validation is FormDataFieldDefinition.Validation.PhoneNumber) {
                    addPhoneNumberField(builder, fieldDefinition)
                }
                else {
                    addTextNumberField(builder, fieldDefinition)
                }
            }
            is SymbolDropdownFieldDefinition -> {
                addSymbolDropdownField(builder, fieldDefinition)
            }
            is StringDropdownFieldDefinition -> {
                addStringDropdownField(builder, fieldDefinition)
            }
            is MultiCheckboxFieldDefinition -> {
                addMultiCheckboxField(builder, fieldDefinition)
            }
            is ContactFieldDefinition -> {
                addContactField(builder, fieldDefinition)
            }
            is BooleanFieldDefinition -> {
                addBooleanField(builder, fieldDefinition)
            }
            is CalendarFieldDefinition -> {
                addCalendarField(builder, fieldDefinition)
            }
            is RadioGroupFieldDefinition -> {
                addRadioGroupField(builder, fieldDefinition)
            }
            is AttachmentsFieldDefinition -> {
                addAttachmentsField(builder, fieldDefinition)
            }
            is EmailReceiptDefinition -> {
                // attached to the send-copy checkbox in initSubmitSection
            }
        }
    }

    /**
     * This wraps the send-copy checkbox as a FormField so the receipt key gets a map entry. That
     * lets visibility, scrolling and updateFieldValue find the key: values and errors are ignored,
     * and isShowingError is always false.
     */
    private fun attachEmailReceipt(view: View, field: EmailReceiptDefinition) {
        val formField = object : FormField {
            override val rootView: View
                get() = view

            override val isShowingError: Boolean = false

            override fun setCellValue(value: FormValue) {
            }

            override fun setError(error: FormError?) {
            }

        }
        onFieldAdded(field, formField)
    }

    private fun addHeading(builder: FormListBuilder, field: HeadingDefinition) {
        // Headings and dividers are registered as well, so that their visibility and scrolling can
        // be driven by key.
        val formField = builder.addHeading(field)
        onFieldAdded(field, formField)
    }

    private fun addDivider(builder: FormListBuilder, field: DividerDefinition) {
        val formField = builder.addDivider()
        onFieldAdded(field, formField)
    }

    private fun addTextNumberField(builder: FormListBuilder, field: TextNumberFieldDefinition) {
        val textEditField = builder.addField(field, object : TextEditField.Listener {
            override fun onTextChanged(text: CharSequence?) {
                _listener.onTextEdit(field, text)
            }

            // The listener hears about leaving or starting first, and then the shared edit bar is
            // updated. The bar shows only while a field with no validation is focused. Its
            // location and barcode handlers are rebound on each gain of focus, so they act on the
            // field that was focused last.
            override fun onFocusChanged(isFocused: Boolean) {
                if (!isFocused) {
                    _listener.onLeavingEditing(field)
                }
                else {
                    _listener.onStartEditing(field)
                }
                val bar = binding.editBar
                bar.root.visibility = if (isFocused && field.validation == null) View.VISIBLE else View.GONE
                if (isFocused) {
                    bar.editBarLocation.setOnClickListener { _listener.onLocationClicked(field) }
                    bar.editBarBarcode.setOnClickListener { _listener.onBarcodeClicked(field) }
                }
            }

            override fun onInlineErrorDisplayed(errorMessage: Int) {
                _listener.onInlineErrorDisplayed(errorMessage)
            }
        })
        onFieldAdded(field, textEditField)
    }

    private fun addPhoneNumberField(builder: FormListBuilder, field: TextNumberFieldDefinition) {
        val numberEditField = builder.addField(field, object : PhoneNumberField.Listener {
            override fun onTextChanged(text: CharSequence?, format: FormDataFieldDefinition.Validation.PhoneNumber.Format) {
                _listener.onPhoneNumberTextEdit(field, text, format)
            }

            override fun onFocusChanged(isFocused: Boolean) {
                if (!isFocused) {
                    _listener.onLeavingEditing(field)
                }
                else {
                    _listener.onStartEditing(field)
                }
                val bar = binding.editBar
                // Phone fields never show the edit bar, even when they gain focus.
                bar.root.visibility = View.GONE
            }

            override fun onInlineErrorDisplayed(errorMessage: Int) {
                _listener.onInlineErrorDisplayed(errorMessage)
            }
        })
        onFieldAdded(field, numberEditField)
    }

    private fun addSymbolDropdownField(builder: FormListBuilder, field: SymbolDropdownFieldDefinition) {
        // Symbol dropdowns share PickerViewListener with single-select string dropdowns.
        val pickerViewField = builder.addField(field, PickerViewListener(field))
        onFieldAdded(field, pickerViewField)
    }

    private fun addStringDropdownField(builder: FormListBuilder, field: StringDropdownFieldDefinition) {
        // allowMultipleSelections chooses MultiDropdownField. Otherwise the single-choice picker
        // is used.
        val viewField = if(field.allowMultipleSelections) {
            builder.addField(field, object : MultiDropdownField.Listener {
                override fun onTextChanged(text: CharSequence?) {
                    _listener.onTextEdit(field, text)
                }

                override fun onFocusChanged(isFocused: Boolean) {
                    if (!isFocused) {
                        _listener.onLeavingEditing(field)
                    }
                    else {
                        _listener.onStartPicklistEditing(field)
                    }
                }

                override fun onOptionsSelected(options: List<String>) {
                    _listener.onOptionsSelected(field, options)
                }

                // The next field to the right is tried first, then the one below. If neither
                // exists, focus stays where it is.
                override fun onDoneKeyPressed(cellRootView: View) {
                    var nextFocus = cellRootView.focusSearch(View.FOCUS_RIGHT)
                    if (nextFocus == null) {
                        nextFocus = cellRootView.focusSearch(View.FOCUS_DOWN)
                    }

                    nextFocus?.requestFocus(View.FOCUS_RIGHT)
                }
            })
        }
        else {
            builder.addField(field, PickerViewListener(field))
        }

        onFieldAdded(field, viewField)
    }

    /**
     * Gaining focus is reported as picklist editing rather than onStartEditing. Clearing the
     * selection is reported separately from choosing an option.
     */
    inner class PickerViewListener(val _fieldDefinition: FormDataFieldDefinition) : DropdownPickerField.Listener {
        override fun onTextChanged(text: CharSequence?) {
            _listener.onTextEdit(_fieldDefinition, text)
        }

        override fun onFocusChanged(isFocused: Boolean) {
            if (!isFocused) {
                _listener.onLeavingEditing(_fieldDefinition)
            }
            else {
                _listener.onStartPicklistEditing(_fieldDefinition)
            }
        }

        override fun onItemClicked(optionIndex: Int) {
            _listener.onOptionSelected(_fieldDefinition, optionIndex)
        }

        override fun onClearButtonClicked() {
            _listener.onOptionCleared(_fieldDefinition)
        }
    }

    private fun addMultiCheckboxField(builder: FormListBuilder, field: MultiCheckboxFieldDefinition) {
        // Every change to the checked set is reported with the complete list of currently selected
        // options.
        val viewField = builder.addField(field, object : CheckboxGroupField.Listener {
            override fun onOptionsSelected(selectedOptions: List<String>) {
                _listener.onOptionsSelected(field, selectedOptions)
            }
        })

        onFieldAdded(field, viewField)
    }

    private fun addContactField(builder: FormListBuilder, field: ContactFieldDefinition) {
        val contactField = builder.addField(field, object : ContactField.Listener {
            override fun onTextChanged(text: CharSequence) {
                _listener.onTextEdit(field, text)
            }

            override fun onFocusChanged(isFocused: Boolean) {
                // As with pickers, gaining focus here counts as picklist editing.
                if (!isFocused)
                    _listener.onLeavingEditing(field)
                else
                    _listener.onStartPicklistEditing(field)
            }

            override fun onContactSelected(contacts: List<Contact>) {
                _listener.onContactSelected(field, contacts)
            }

            override fun onContactInfoSelected(contactInfo: ContactInfo) {
                _listener.onContactInfoSelected(field, contactInfo)
            }

            // This moves focus the same way as the multi-select dropdown: right first, then down.
            override fun onDoneKeyPressed(cellRootView: View) {
                var nextFocus = cellRootView.focusSearch(View.FOCUS_RIGHT)
                if (nextFocus == null) {
                    nextFocus = cellRootView.focusSearch(View.FOCUS_DOWN)
                }
                nextFocus?.requestFocus(View.FOCUS_RIGHT)
            }

            override fun onInlineErrorDisplayed(errorMessage: Int) {
                _listener.onInlineErrorDisplayed(errorMessage)
            }
        })

        onFieldAdded(field, contactField)
    }

    private fun addBooleanField(builder: FormListBuilder, field: BooleanFieldDefinition) {
        val booleanField = builder.addField(field, object : BooleanField.Listener {
            override fun onCheckedValueChanged(isChecked: Boolean) {
                // Focus moves to the container before the change is reported, so a text field that
                // is being edited is closed first.
                binding.scrollView.fieldsContainer.requestFocus()
                _listener.onBooleanChanged(field, isChecked)
            }
        })
        onFieldAdded(field, booleanField)
    }

    private fun addCalendarField(builder: FormListBuilder, field: CalendarFieldDefinition) {
        // The calendar shows and dismisses its own dialogs through the callbacks it is given. It
        // is also registered for configuration changes.
        val calendarField = builder.addField(field, object : CalendarField.Listener {
            override fun onDateValueChanged(localDate: LocalDate) {
                binding.scrollView.fieldsContainer.requestFocus()
                _listener.onDateSelected(field, localDate)
            }
        }, _showDialog, _dismissDialog)

        onFieldAdded(field, calendarField)
        configurationChangeListeners.add(calendarField)
    }

    private fun addRadioGroupField(builder: FormListBuilder, field: RadioGroupFieldDefinition) {
        val radioGroupField = builder.addField(field, object : RadioGroupField.Listener {
            override fun onItemClicked(optionIndex: Int) {
                binding.scrollView.fieldsContainer.requestFocus()
                _listener.onOptionSelected(field, optionIndex)
            }
        })
        onFieldAdded(field, radioGroupField)
    }

    private fun addAttachmentsField(builder: FormListBuilder, field: AttachmentsFieldDefinition) {
        // This is stored only in attachmentsField, not in the map, so updateFieldValue,
        // updateFieldError or scrollToField with its key would throw. If there are two attachments
        // definitions, the later one replaces the earlier reference.
        attachmentsField = builder.addField(field, object : AttachmentsField.Listener {
            override fun onAddAttachmentButtonClicked() {
                _listener.onAddAttachmentsClicked()
            }

            override fun onMenuClicked(index: Int) {
                _listener.onAttachmentMenuClicked(index)
            }

            override fun onOpenPreviewClicked(index: Int) {
                _listener.onOpenAttachmentPreviewClicked(index)
            }

        })
    }

    /**
     * Keys come from the definitions. A repeated key overwrites the earlier field, and that
     * earlier field can then no longer be reached.
     */
    private fun onFieldAdded(fieldDefinition: FormFieldDefinition, formField: FormField) {
        val key = fieldDefinition.key
        cellValueMap[key] = formField
    }

    /**
     * A null view is ignored. requestChildFocus on the container makes the enclosing scroll view
     * scroll so that the view is on screen.
     */
    private fun scrollToView(view: View?) {
        if (view == null) {
            return
        }

        binding.scrollView.fieldsContainer.requestChildFocus(view, view)
    }

    /**
     * Throws for keys that are not registered. Used both by the owner and at the end of a
     * transition.
     */
    fun scrollToField(key: String) {
        val field = cellValueMap[key]!!
        scrollToView(field.rootView)
    }

    fun scrollToAttachment() {
        scrollToView(attachmentsField?.rootView)
    }

    /**
     * Only fields that implement FocusableField react. Unknown keys and fields that cannot take
     * focus are ignored.
     */
    fun focus(key: String) {
        val field = cellValueMap[key]
        if (field is FocusableField) {
            field.focus()
        }
    }

    /**
     * This is the contract that every registered field meets: a view for visibility and scrolling,
     * plus the setters for value and error used by the update methods.
     */
    interface FormField {
        val rootView: View?

        val isShowingError: Boolean

        fun setCellValue(value: FormValue)

        fun setError(error: FormError?)
    }

    interface FocusableField {
        fun focus()
    }

    companion object {
        /**
         * The scroll offset is stored under this key by saveState and read back by restoreState.
         */
        private const val KEY_SCROLL_POSITION = "SCROLL_POSITION"
    }
}
