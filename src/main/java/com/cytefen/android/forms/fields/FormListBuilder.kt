/*
 * Appends form rows to one container in the order they are requested. Each row gets its field
 * object created, its root view's content description set to the definition name, and the field
 * returned so the caller can push values and errors into it. Kotlin overload resolution picks the
 * row type from both the definition type and the listener type. For example, a
 * StringDropdownFieldDefinition becomes a single picker with DropdownPickerField.Listener and a
 * multi picker with MultiDropdownField.Listener. The only state is lastHeading, which records
 * whether the previous row was a heading so the next divider gets a different top margin.
 */
package com.cytefen.android.forms.fields

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cytefen.android.forms.R
import com.cytefen.android.forms.definition.AttachmentsFieldDefinition
import com.cytefen.android.forms.definition.BooleanFieldDefinition
import com.cytefen.android.forms.definition.CalendarFieldDefinition
import com.cytefen.android.forms.definition.ContactFieldDefinition
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.HeadingDefinition
import com.cytefen.android.forms.definition.MultiCheckboxFieldDefinition
import com.cytefen.android.forms.definition.RadioGroupFieldDefinition
import com.cytefen.android.forms.definition.StringDropdownFieldDefinition
import com.cytefen.android.forms.definition.SymbolDropdownFieldDefinition
import com.cytefen.android.forms.definition.TextNumberFieldDefinition
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository

import java.text.Collator

class FormListBuilder(
    private val _fieldsContainer: ViewGroup,
    private val _bitmapCache: BitmapCache,
    private val _collator: Collator,
    private val _userSettingsProvider: UserSettingsProvider,
    private val _contactsRepository: ContactsRepository,
    private val _contactsSearchRepository: ContactsSearchRepository
) {
    /**
     * True only right after addHeading. Every addField overload and addDivider reset it, but the
     * add...Field helpers below leave it untouched, so calling one of them directly after a
     * heading keeps it true for the next divider.
     */
    private var lastHeading = false

    /**
     * Built from the container's context, so every row is inflated with that context's theme and
     * resources.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(_fieldsContainer.context)

    /**
     * Takes the same definition type as the phone overload below; the listener type alone decides
     * which row is built.
     */
    fun addField(sheetCellField: TextNumberFieldDefinition, listener: TextEditField.Listener): TextEditField {
        lastHeading = false
        val textEditField = TextEditField(_fieldsContainer, inflater, sheetCellField, listener)
        textEditField.rootView.contentDescription = sheetCellField.name
        _fieldsContainer.addView(textEditField.rootView)
        return textEditField
    }

    fun addField(sheetCellField: TextNumberFieldDefinition, listener: PhoneNumberField.Listener): PhoneNumberField {
        lastHeading = false
        val phoneNumberField = PhoneNumberField(_fieldsContainer, inflater, sheetCellField, listener)
        phoneNumberField.rootView.contentDescription = sheetCellField.name
        _fieldsContainer.addView(phoneNumberField.rootView)
        return phoneNumberField
    }

    /**
     * Clears lastHeading and then routes to addPickerField; the symbol overload below does the
     * same.
     */
    fun addField(field: StringDropdownFieldDefinition, listener: DropdownPickerField.Listener): DropdownPickerField {
        lastHeading = false
        return addPickerField(field, listener)
    }

    fun addField(field: SymbolDropdownFieldDefinition, listener: DropdownPickerField.Listener): DropdownPickerField {
        lastHeading = false
        return addPickerField(field, listener)
    }

    /**
     * Takes the same definition type as the single-picker overload; a MultiDropdownField.Listener
     * selects the multi picker instead.
     */
    fun addField(
        field: StringDropdownFieldDefinition,
        listener: MultiDropdownField.Listener
    ): MultiDropdownField {
        lastHeading = false
        return addMultiPickerField(field, listener)
    }

    fun addField(field: MultiCheckboxFieldDefinition, listener: CheckboxGroupField.Listener): CheckboxGroupField {
        lastHeading = false
        return addMultiCheckboxField(field, listener)
    }

    fun addField(field: ContactFieldDefinition, listener: ContactField.Listener): ContactField {
        lastHeading = false
        return addContactField(field, listener)
    }

    fun addField(field: BooleanFieldDefinition, listener: BooleanField.Listener): BooleanField {
        lastHeading = false
        val booleanField = BooleanField(_fieldsContainer, inflater, field, listener)
        booleanField.rootView.contentDescription = field.name
        _fieldsContainer.addView(booleanField.rootView)
        return booleanField
    }

    /**
     * The two dialog callbacks are passed to CalendarField unchanged.
     */
    fun addField(
        field: CalendarFieldDefinition,
        listener: CalendarField.Listener,
        showDialog: (dialog: Dialog) -> Unit,
        dismissDialog: (dialog: Dialog) -> Unit
    ): CalendarField {
        lastHeading = false
        val calendarField = CalendarField(_fieldsContainer, inflater, field, listener, showDialog, dismissDialog)
        calendarField.rootView.contentDescription = field.name
        _fieldsContainer.addView(calendarField.rootView)
        return calendarField
    }

    fun addField(field: RadioGroupFieldDefinition, listener: RadioGroupField.Listener): RadioGroupField {
        lastHeading = false
        val radioGroupField = RadioGroupField(_fieldsContainer, inflater, field, listener)
        radioGroupField.rootView.contentDescription = field.name
        _fieldsContainer.addView(radioGroupField.rootView)
        return radioGroupField
    }

    fun addField(field: AttachmentsFieldDefinition, listener: AttachmentsField.Listener): AttachmentsField {
        lastHeading = false
        val attachmentsField = AttachmentsField(_fieldsContainer, inflater, field, listener)
        attachmentsField.rootView.contentDescription = field.name
        _fieldsContainer.addView(attachmentsField.rootView)
        return attachmentsField
    }

    /**
     * addView runs before setDividerMargin because the margins are written into the layout params
     * the view holds once it is in the container. For example, addHeading then addDivider uses
     * divider_top_margin_after_heading, and a second addDivider straight after uses
     * divider_top_margin, because the first divider reset the flag.
     */
    fun addDivider(): DividerField {
        val dividerField = DividerField(_fieldsContainer, inflater)
        _fieldsContainer.addView(dividerField.rootView)
        setDividerMargin(dividerField.rootView, lastHeading)
        lastHeading = false
        return dividerField
    }

    fun addHeading(field: HeadingDefinition): HeadingField {
        // Set before the row is added; only a following addDivider reads it.
        lastHeading = true
        val headingField = HeadingField(_fieldsContainer, inflater, field)
        headingField.rootView.contentDescription = field.name
        _fieldsContainer.addView(headingField.rootView)
        return headingField
    }

    /**
     * Accepts any FormDataFieldDefinition, but DropdownPickerField throws IllegalStateException
     * unless the definition is a string or symbol dropdown. The field inflates its view without
     * attaching it, so the addView here is what places it in the container.
     */
    fun addPickerField(
        field: FormDataFieldDefinition,
        listener: DropdownPickerField.Listener
    ): DropdownPickerField {

        val dropdownPickerField = DropdownPickerField(_fieldsContainer, inflater, field, listener)
        dropdownPickerField.rootView.contentDescription = field.name
        _fieldsContainer.addView(dropdownPickerField.rootView)
        return dropdownPickerField
    }

    fun addMultiPickerField(field: StringDropdownFieldDefinition, listener: MultiDropdownField.Listener): MultiDropdownField {
        // The only row that is given the collator.
        val multiDropdownField = MultiDropdownField(_fieldsContainer, inflater, field, listener, _collator)
        multiDropdownField.rootView.contentDescription = field.name
        _fieldsContainer.addView(multiDropdownField.rootView)
        return multiDropdownField
    }

    fun addMultiCheckboxField(field: MultiCheckboxFieldDefinition, listener: CheckboxGroupField.Listener): CheckboxGroupField {
        val checkboxGroupField = CheckboxGroupField(_fieldsContainer, inflater, field, listener)
        checkboxGroupField.rootView.contentDescription = field.name
        _fieldsContainer.addView(checkboxGroupField.rootView)
        return checkboxGroupField
    }

    fun addContactField(field: ContactFieldDefinition, listener: ContactField.Listener): ContactField {
        // The only row that receives the bitmap cache, the settings provider and both contact
        // repositories.
        val contactField = ContactField(
            _fieldsContainer,
            inflater,
            field,
            _bitmapCache,
            _userSettingsProvider,
            _contactsRepository,
            _contactsSearchRepository,
            listener
        )
        contactField.rootView.contentDescription = field.name
        _fieldsContainer.addView(contactField.rootView)
        return contactField
    }

    /**
     * The parameter shadows the property of the same name, so the caller passes the heading state
     * explicitly. The cast throws ClassCastException if the view's layout params are not
     * MarginLayoutParams. Only the top margin depends on the flag; the bottom, left and right
     * margins use fixed dimensions.
     */
    fun setDividerMargin(fieldView: View, lastHeading: Boolean) {
        val marginLayoutParams = fieldView.layoutParams
        val divLayoutParams = marginLayoutParams as ViewGroup.MarginLayoutParams
        divLayoutParams.topMargin = if (lastHeading) {
            _fieldsContainer.context.resources.getDimensionPixelSize(R.dimen.divider_top_margin_after_heading)
        } else {
            _fieldsContainer.context.resources.getDimensionPixelSize(R.dimen.divider_top_margin)
        }
        divLayoutParams.bottomMargin =
            _fieldsContainer.context.resources.getDimensionPixelSize(R.dimen.field_vertical_margin)
        divLayoutParams.leftMargin = _fieldsContainer.context.resources.getDimensionPixelSize(R.dimen.native_forms_padding)
        divLayoutParams.rightMargin = _fieldsContainer.context.resources.getDimensionPixelSize(R.dimen.native_forms_padding)
    }
}
