/*
 * Builds and runs a scrollable form screen. The constructor inflates the layout and hides the edit
 * bar. It then fills the fields container from a FormViewModel through a FormListBuilder, appends
 * the submit section, and shows an optional confirmation message. Each built field view is stored
 * in a map by field key, which lets the owner's later update, visibility, scroll and focus calls
 * reach the right view. User input flows the other way: per-field listener objects forward events
 * to the single Listener, and several first move focus to the fields container, whose focus
 * handler hides the keyboard. The attachments view and send-copy checkbox are kept in their own
 * properties, and calendar views also receive configuration changes.
 */
package com.cytefen.android.activity.form.views

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager

import com.cytefen.android.R
import com.cytefen.android.activity.form.AttachmentsField
import com.cytefen.android.activity.form.BooleanField
import com.cytefen.android.activity.form.CalendarField
import com.cytefen.android.activity.form.ContactField
import com.cytefen.android.activity.form.Divider
import com.cytefen.android.activity.form.EmailReceipt
import com.cytefen.android.activity.form.FormAttachment
import com.cytefen.android.activity.form.FormDataField
import com.cytefen.android.activity.form.FormError
import com.cytefen.android.activity.form.FormField
import com.cytefen.android.activity.form.FormValue
import com.cytefen.android.activity.form.FormViewModel
import com.cytefen.android.activity.form.Heading
import com.cytefen.android.activity.form.RadioGroupField
import com.cytefen.android.activity.form.StringDropdownField
import com.cytefen.android.activity.form.SymbolDropdownField
import com.cytefen.android.activity.form.TextNumberField
import com.cytefen.android.model.cellimage.BitmapCache
import com.cytefen.android.model.contacts.ContactInfo
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.bindContentDescription
import com.cytefen.smsheet.Contact

import java.text.Collator

import org.joda.time.LocalDate

/**
 * Builds every view during construction. A null confirmationText skips the confirmation message.
 * The listener receives all user events, and the bitmap cache and collator are handed to the
 * FormListBuilder.
 */
class NativeFormView(
        context: Context,
        parentView: ViewGroup,
        viewModel: FormViewModel,
        confirmationText: String?,
        private val _viewControllerHost: ViewControllerHost,
        private val _bitmapCache: BitmapCache,
        private val _collator: Collator,
        private val _listener: Listener
) : ConfigurationChangeListener {

    /**
     * Outgoing callbacks to the owner. Most of them carry the FormDataField the event came from,
     * so one implementation can serve every field on the form.
     */
    interface Listener {
        fun onTextEdit(field: FormDataField, text: CharSequence?)
        fun onOptionSelected(field: FormDataField, optionIndex: Int)
        fun onOptionsSelected(field: FormDataField, options: List<String>)
        fun onOptionCleared(field: FormDataField)
        fun onContactSelected(field: FormDataField, selectedContacts: List<Contact>)
        fun onContactInfoSelected(field: ContactField, contactInfo: ContactInfo)
        fun onBooleanChanged(field: FormDataField, isChecked: Boolean)
        fun onDateSelected(field: FormDataField, localDate: LocalDate)
        fun onStartEditing(field: FormDataField)
        fun onLeavingEditing(field: FormDataField)
        fun onStartPicklistEditing(field: FormDataField)
        fun onLocationClicked(field: FormDataField)
        fun onBarcodeClicked(field: FormDataField)
        fun onSubmitClicked()
        fun onAddAttachmentsClicked()
        fun onOpenAttachmentPreviewClicked(index: Int)
        fun onAttachmentMenuClicked(index: Int)
        fun onSendCopyOfResponseClicked(clicked: Boolean)
    }

    /**
     * What _cellValueMap stores for each field. rootView is the view that gets scrolled to or
     * hidden, and the setters push a new value or validation error into it.
     */
    interface DisplayCellValue {
        val rootView: View
        fun setCellValue(value: FormValue)
        fun setError(error: FormError?)
    }

    /**
     * Optional extra interface for map entries. focus(key) only has an effect on entries that also
     * implement this.
     */
    interface FocusableField {
        fun focus()
    }

    /**
     * Inflated with attachToRoot false, so the caller must add rootView to a parent itself.
     */
    val rootView = LayoutInflater.from(context).inflate(R.layout.controller_native_form, parentView, false) as ViewGroup

    /**
     * Keyed by FormField.key. A later registration with the same key replaces the earlier one. It
     * is cleared when the fields are rebuilt, and the email receipt entry is added afterwards from
     * the submit section.
     */
    private val _cellValueMap = HashMap<String, DisplayCellValue>()
    /**
     * Only calendar views are added here; onConfigurationChanged forwards to them in insertion
     * order.
     */
    private val _configurationChangeListeners = mutableListOf<ConfigurationChangeListener>()
    /**
     * Not part of _cellValueMap. If the form has several AttachmentsFields, the last one built is
     * the one kept here.
     */
    private var _attachmentsView: AttachmentsView? = null
    private var _sendResponseCheckBox: CheckBox? = null
    /**
     * Set when a transition actually starts and cleared when it ends. beginTransitions returns
     * early while it is true.
     */
    private var _inTransition = false

    /**
     * The edit bar stays hidden until a text field gains focus. The confirmation message is set up
     * after the fields and submit section exist.
     */
    init {
        rootView.findViewById<ConstraintLayout>(R.id.edit_bar).visibility = View.GONE
        populateViewsFromViewModel(viewModel)
        if (confirmationText != null) {
            showSubmitConfirmationMessage(confirmationText)
        }
    }

    /**
     * Fans the configuration change out to the registered calendar views.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        for (listener in _configurationChangeListeners) {
            listener.onConfigurationChanged(newConfig)
        }
    }

    /**
     * The !! throws for an unregistered key. That includes fields filtered out as invisible at
     * build time and attachments fields, which live outside the map.
     */
    fun scrollToField(key: String) {
        scrollToView(_cellValueMap[key]!!.rootView)
    }

    /**
     * Does nothing when the form has no attachments field.
     */
    fun scrollToAttachment() {
        _attachmentsView?.let { scrollToView(it.rootView) }
    }

    /**
     * An unknown key, or an entry that does not implement FocusableField, is silently ignored.
     */
    fun focus(key: String) {
        (_cellValueMap[key] as? FocusableField)?.focus()
    }

    /**
     * Only the vertical scroll offset is saved; field values are not written to the bundle here.
     */
    fun saveState(bundle: Bundle) {
        val scrollView = rootView.findViewById<NestedScrollView>(R.id.scroll_view)
        bundle.putInt(STATE_SCROLL_POSITION, scrollView.scrollY)
    }

    /**
     * The scroll is posted so it runs after the view has been laid out, when the content height is
     * known.
     */
    fun restoreState(savedState: Bundle?) {
        if (savedState == null) return
        val scrollPosition = savedState.getInt(STATE_SCROLL_POSITION)
        rootView.findViewById<NestedScrollView>(R.id.scroll_view).let { view -> view.post { view.scrollTo(0, scrollPosition) } }
    }

    /**
     * The submit button lives inside the fields container, because initSubmitSection inflated it
     * there.
     */
    fun enableSubmitButton(enabled: Boolean) {
        val fieldsContainer = rootView.findViewById<LinearLayout>(R.id.fields_container)
        fieldsContainer.findViewById<View>(R.id.button_container)?.let {
            it.isEnabled = enabled
        }
    }

    /**
     * The error is recomputed from the field's own checkValue only when showError is true.
     * Otherwise any shown error is cleared, so passing false hides a previous message.
     */
    fun updateFieldValue(field: FormDataField, value: FormValue, showError: Boolean) {
        val displayCellValue = _cellValueMap[field.key]!!
        displayCellValue.setCellValue(value)
        displayCellValue.setError(if (showError) field.checkValue(value) else null)
    }

    /**
     * Makes the next layout changes inside the fields container animate for 300 ms, so visibility
     * updates should follow this call in the same frame. When the animation ends, the view scrolls
     * back to the field that triggered it so that field stays in view.
     */
    fun beginTransitions(triggeringFieldKey: String) {
        if (_inTransition) return

        val autoTransition = AutoTransition()
        autoTransition.duration = 300
        autoTransition.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionStart(transition: Transition) {
                _inTransition = true
            }

            override fun onTransitionEnd(transition: Transition) {
                scrollToField(triggeringFieldKey)
                _inTransition = false
            }
        })
        TransitionManager.beginDelayedTransition(rootView.findViewById(R.id.fields_container), autoTransition)
    }

    /**
     * Attachments fields are routed to their own view. GONE also removes the view from the layout,
     * so the form closes up. Fields skipped at build time have no view, so this call cannot show
     * them later.
     */
    fun updateVisibility(field: FormField, isVisible: Boolean) {
        if (field is AttachmentsField) {
            _attachmentsView?.rootView?.visibility = if (isVisible) View.VISIBLE else View.GONE
        } else {
            _cellValueMap[field.key]?.rootView?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Both calls do nothing if no attachments view was built. As with other fields, the error is
     * only computed when showError is true.
     */
    fun updateAttachmentValue(field: AttachmentsField, attachments: List<FormAttachment>, showError: Boolean) {
        _attachmentsView?.setValue(attachments)
        _attachmentsView?.setError(if (showError) field.checkValue(attachments) else null)
    }

    /**
     * Has effect only when email confirmation is enabled, since only then is the checkbox stored.
     */
    fun updateSendResponseValue(sendResponse: Boolean) {
        _sendResponseCheckBox?.isChecked = sendResponse
    }

    /**
     * Linkify.ALL plus LinkMovementMethod turns URLs, emails and phone numbers in the message into
     * tappable links.
     */
    private fun showSubmitConfirmationMessage(confirmationMessage: String) {
        if (confirmationMessage.isNotEmpty()) {
            val view = rootView.findViewById<TextView>(R.id.confirmation_message)
            view.visibility = View.VISIBLE
            view.autoLinkMask = Linkify.ALL
            view.movementMethod = LinkMovementMethod.getInstance()
            view.text = confirmationMessage
        }
    }

    /**
     * Nested scrolling is enabled only for expandable toolbars. Fields must be added before the
     * submit section, so the button ends up last and the email receipt entry is not wiped by the
     * map clear in addFieldViews.
     */
    private fun populateViewsFromViewModel(viewModel: FormViewModel) {
        ViewCompat.setNestedScrollingEnabled(rootView.findViewById<NestedScrollView>(R.id.scroll_view), viewModel.isToolbarExpandable)
        initFields(viewModel)
        initSubmitSection(viewModel)
        initBottomDecoration(viewModel)
    }

    /**
     * Making the container focusable before its children lets it take focus away from an edit
     * text. When it gains focus it hides the keyboard, and the boolean, calendar, radio and submit
     * handlers rely on this by calling requestFocus on it.
     */
    private fun initFields(viewModel: FormViewModel) {
        val fieldsContainer = rootView.findViewById<LinearLayout>(R.id.fields_container)
        fieldsContainer.isFocusable = true
        fieldsContainer.isFocusableInTouchMode = true
        fieldsContainer.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        fieldsContainer.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) KeyboardUtil.hideKeyboardFromView(v) }
        addFieldViews(viewModel)
    }

    private fun initBottomDecoration(viewModel: FormViewModel) {
        rootView.findViewById<FrameLayout>(R.id.bottom_brand_decoration).setBackgroundColor(viewModel.background)
    }

    /**
     * Inflated into the fields container with attachToRoot true, so the section scrolls with the
     * fields and sits after them.
     */
    private fun initSubmitSection(viewModel: FormViewModel) {
        val fieldsContainer = rootView.findViewById<LinearLayout>(R.id.fields_container)
        LayoutInflater.from(rootView.context).inflate(R.layout.native_forms_submit_section, fieldsContainer, true)

        fieldsContainer.findViewById<View>(R.id.button_container).setOnClickListener {
            // Taking focus first ends any active text edit, firing its leave callback, before the
            // submit is reported.
            fieldsContainer.requestFocus()
            _listener.onSubmitClicked()
        }

        if (viewModel.isEmailConfirmationEnabled) {
            val checkbox = fieldsContainer.findViewById<CheckBox>(R.id.send_copy_of_response_check_box)
            checkbox.visibility = View.VISIBLE
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                _listener.onSendCopyOfResponseClicked(isChecked)
            }
            // first throws NoSuchElementException if email confirmation is enabled but the model
            // has no EmailReceipt field.
            val emailReceiptField = viewModel.fields.first { it is EmailReceipt } as EmailReceipt
            attachEmailReceipt(checkbox, emailReceiptField)
            _sendResponseCheckBox = checkbox
        }
    }

    /**
     * Rebuilds from scratch: existing views and map entries are dropped. Fields whose visible flag
     * is false get no view at all.
     */
    private fun addFieldViews(viewModel: FormViewModel) {
        val fieldsContainer = rootView.findViewById<LinearLayout>(R.id.fields_container)
        fieldsContainer.removeAllViews()
        _cellValueMap.clear()
        val builder = FormListBuilder(fieldsContainer, _bitmapCache, _collator)
        // Bitmap requests made while the field views are built are bracketed by these two cache
        // calls.
        _bitmapCache.startRequestSet()
        viewModel.fields.filter { it.visible }
                .forEach { addField(builder, it) }
        _bitmapCache.endRequestSet()
        // Applied once, after every field view exists.
        bindContentDescription(fieldsContainer)
    }

    /**
     * Dispatches on the concrete field type. EmailReceipt gets no view here; its entry is created
     * from the submit section, pointing at the checkbox.
     */
    private fun addField(builder: FormListBuilder, field: FormField) {
        when (field) {
            is TextNumberField -> addTextNumberField(builder, field)
            is SymbolDropdownField -> addSymbolDropdownField(builder, field)
            is StringDropdownField -> addStringDropdownField(builder, field)
            is ContactField -> addContactField(builder, field)
            is BooleanField -> addBooleanField(builder, field)
            is CalendarField -> addCalendarField(builder, field)
            is RadioGroupField -> addRadioGroupField(builder, field)
            is AttachmentsField -> addAttachmentsField(builder, field)
            is Heading -> addHeading(builder, field)
            is Divider -> addDivider(builder, field)
            is EmailReceipt -> {   /* No-op. */  }
        }
    }

    /**
     * Adapter that registers the checkbox under the receipt field's key, so scrolling and
     * visibility calls work for it. Value and error updates are ignored; the checkbox state is set
     * through updateSendResponseValue.
     */
    private fun attachEmailReceipt(view: View, field: EmailReceipt) {
        onFieldAdded(field, object : DisplayCellValue {
            override fun setCellValue(value: FormValue) {}

            override val rootView = view

            override fun setError(error: FormError?) {}
        })
    }

    private fun addHeading(builder: FormListBuilder, field: Heading) {
        onFieldAdded(field, builder.addHeading(field))
    }

    private fun addDivider(builder: FormListBuilder, field: Divider) {
        onFieldAdded(field, builder.addDivider())
    }

    /**
     * Focus events toggle the shared edit bar. Its location and barcode buttons are rebound on
     * every focus gain, so a click reports whichever text field currently has focus.
     */
    private fun addTextNumberField(builder: FormListBuilder, field: TextNumberField) {
        onFieldAdded(field, builder.addField(field, object : TextEditCellView.Listener {
            override fun onTextChanged(text: CharSequence?) {
                _listener.onTextEdit(field, text)
            }

            override fun onFocusChanged(isFocused: Boolean) {
                if(!isFocused) {
                    _listener.onLeavingEditing(field)
                } else {
                    _listener.onStartEditing(field)
                }
                // One edit bar is shared by all text fields and sits outside the fields container.
                val bar = rootView.findViewById<ConstraintLayout>(R.id.edit_bar)
                bar.visibility = if (isFocused) View.VISIBLE else View.GONE

                if(isFocused) {
                    bar.findViewById<ImageView>(R.id.edit_bar_location).setOnClickListener {
                        _listener.onLocationClicked(field)
                    }
                    bar.findViewById<ImageView>(R.id.edit_bar_barcode).setOnClickListener {
                        _listener.onBarcodeClicked(field)
                    }
                }
            }
        }))
    }

    private fun addSymbolDropdownField(builder: FormListBuilder, field: SymbolDropdownField) {
        onFieldAdded(field, builder.addField(field, PickerViewListener(field)))
    }

    /**
     * Multi-select string dropdowns get a MultiDropdownCellView-style listener that reports option
     * lists. Single-select ones reuse PickerViewListener, which reports one option index.
     */
    private fun addStringDropdownField(builder: FormListBuilder, field: StringDropdownField) {
        onFieldAdded(field, if (field.allowMultipleSelections) builder.addField(field, object : MultiDropdownCellView.Listener {
            override fun onTextChanged(text: CharSequence?) {
                _listener.onTextEdit(field, text)
            }

            override fun onFocusChanged(isFocused: Boolean) {
                if(!isFocused) {
                    _listener.onLeavingEditing(field)
                } else {
                    _listener.onStartPicklistEditing(field)
                }
            }

            override fun onOptionsSelected(options: List<String>) {
                _listener.onOptionsSelected(field, options)
            }

            // Moves focus to the next field: first to the right, then downward if nothing is to
            // the right. If both searches return null, focus stays where it is.
            override fun onDoneKeyPressed(cellRootView: View) {
                var next = cellRootView.focusSearch(View.FOCUS_RIGHT)
                if (next == null) {
                    next = cellRootView.focusSearch(View.FOCUS_DOWN)
                }
                next?.requestFocus(View.FOCUS_RIGHT)
            }
        }) else builder.addField(field, PickerViewListener(field)))
    }

    /**
     * Shared by symbol dropdowns and single-select string dropdowns. It binds one field so each
     * callback reports that field to the outer listener.
     */
    inner class PickerViewListener(private val _field: FormDataField) : DropdownPickerCellView.Listener {
        override fun onTextChanged(text: CharSequence?) {
            _listener.onTextEdit(_field, text)
        }

        override fun onFocusChanged(isFocused: Boolean) {
            if(!isFocused) {
                _listener.onLeavingEditing(_field)
            } else {
                _listener.onStartPicklistEditing(_field)
            }
        }

        override fun onItemClicked(optionIndex: Int) {
            _listener.onOptionSelected(_field, optionIndex)
        }

        override fun onClearButtonClicked() {
            _listener.onOptionCleared(_field)
        }
    }

    private fun addContactField(builder: FormListBuilder, field: ContactField) {
        onFieldAdded(field, builder.addField(field, object : ContactCellView.Listener {

            override fun onTextChanged(text: CharSequence) {
                _listener.onTextEdit(field, text)
            }

            override fun onFocusChanged(isFocused: Boolean) {
                if(!isFocused) {
                    _listener.onLeavingEditing(field)
                } else {
                    _listener.onStartPicklistEditing(field)
                }
            }

            override fun onContactSelected(contacts: List<Contact>) {
                _listener.onContactSelected(field, contacts)
            }

            override fun onContactInfoSelected(contactInfo: ContactInfo) {
                _listener.onContactInfoSelected(field, contactInfo)
            }

            // Same next-field logic as the multi-select dropdown: right first, then down, else
            // focus stays.
            override fun onDoneKeyPressed(cellRootView: View) {
                var next = cellRootView.focusSearch(View.FOCUS_RIGHT)
                if (next == null) {
                    next = cellRootView.focusSearch(View.FOCUS_DOWN)
                }
                next?.requestFocus(View.FOCUS_RIGHT)
            }
        }))
    }

    /**
     * Requesting container focus before notifying ends editing in any text field and hides the
     * keyboard.
     */
    private fun addBooleanField(builder: FormListBuilder, field: BooleanField) {
        onFieldAdded(field, builder.addField(field, object : BooleanCellView.Listener {
            override fun onCheckedValueChanged(isChecked: Boolean) {
                val fieldsContainer = rootView.findViewById<LinearLayout>(R.id.fields_container)
                fieldsContainer.requestFocus()
                _listener.onBooleanChanged(field, isChecked)
            }
        }))
    }

    /**
     * Calendar views get the view controller host. They are also registered for configuration
     * changes as well as in the value map.
     */
    private fun addCalendarField(builder: FormListBuilder, field: CalendarField) {
        val value = builder.addField(field, object : CalendarCellView.Listener {
            override fun onDateValueChanged(localDate: LocalDate) {
                val fieldsContainer = rootView.findViewById<LinearLayout>(R.id.fields_container)
                fieldsContainer.requestFocus()
                _listener.onDateSelected(field, localDate)
            }
        }, _viewControllerHost)
        onFieldAdded(field, value)
        _configurationChangeListeners.add(value)
    }

    private fun addRadioGroupField(builder: FormListBuilder, field: RadioGroupField) {
        onFieldAdded(field, builder.addField(field, object : RadioGroupCellView.Listener {
            override fun onItemClicked(optionIndex: Int) {
                val fieldsContainer = rootView.findViewById<LinearLayout>(R.id.fields_container)
                fieldsContainer.requestFocus()
                _listener.onOptionSelected(field, optionIndex)
            }
        }))
    }

    /**
     * Stored only in _attachmentsView, not the map. Value, error, visibility and scroll calls for
     * attachments therefore use the dedicated methods.
     */
    private fun addAttachmentsField(builder: FormListBuilder, field: AttachmentsField) {
        _attachmentsView = builder.addField(field, object : AttachmentsView.Listener {
            override fun onAddAttachmentButtonClicked() {
                _listener.onAddAttachmentsClicked()
            }

            override fun onOpenPreviewClicked(index: Int) {
                _listener.onOpenAttachmentPreviewClicked(index)
            }

            override fun onMenuClicked(index: Int) {
                _listener.onAttachmentMenuClicked(index)
            }
        })
    }

    /**
     * Registration point for every value-carrying view. Duplicate keys overwrite.
     */
    private fun onFieldAdded(field: FormField, value: DisplayCellValue) {
        _cellValueMap[field.key] = value
    }

    /**
     * requestChildFocus propagates up to the enclosing NestedScrollView, which scrolls the child
     * into view. A null view is ignored.
     */
    private fun scrollToView(view: View?) {
        view ?: return
        rootView.findViewById<LinearLayout>(R.id.fields_container).let { it.requestChildFocus(view, view) }
    }

    companion object {
        /**
         * Bundle key shared by saveState and restoreState.
         */
        const val STATE_SCROLL_POSITION = "SCROLL_POSITION"
    }
}
