/*
 * Builds a display model for a form from an engine Form. It picks header colors from the form's
 * style and background, then derives a darker strut and line color and a contrasting text color
 * for it. It walks the engine fields with a visitor and turns each column field into a text,
 * calendar, boolean, dropdown, radio or contact cell. Hidden fields, and radio groups or string
 * dropdowns with no options, are dropped, and attachments are removed when no column field
 * remains. Contact radio lists are sorted with one shared primary-strength collator, and each row
 * keeps its engine index.
 */
package com.cytefen.android.activity.form

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.cytefen.android.R
import com.cytefen.android.util.ColorUtil
import com.cytefen.android.util.StringUtil
import com.cytefen.android.util.SymbolMap
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.Form
import java.text.CollationKey
import java.text.Collator

/**
 * Converts an engine Form into a view model.
 * Filters out hidden fields and choice fields without options.
 */
object FormViewModelUtil {

    /**
     * Colors are settled first because the strut color is derived from the chosen header
     * background. Only style 1 uses the form's own background, and in that case the subtitle
     * shares the title color.
     */
    @JvmStatic
    fun loadViewModel(form: Form, viewModelResources: ViewModelResources): FormViewModel {
        // Determine layout color
        val headerTextColor: Int
        val headerSubtitleTextColor: Int
        val headerBackgroundColor: Int
        // Style 1 is the branded header.
        if (form.style != 1) {
            // Plain header.
            headerTextColor = viewModelResources.plainHeaderFontColor
            headerSubtitleTextColor = viewModelResources.plainHeaderSubtitleFontColor
            headerBackgroundColor = viewModelResources.plainHeaderBackgroundColor
        } else {
            // Branded header
            headerBackgroundColor = form.backgroundColor
            // Light font on a dark background and dark font on a light one keep the branded title
            // readable.
            if (ColorUtil.isColorDark(headerBackgroundColor)) {
                headerTextColor = viewModelResources.brandedHeaderFontColorLight
            } else {
                headerTextColor = viewModelResources.brandedHeaderFontColorDark
            }
            headerSubtitleTextColor = headerTextColor
        }

        // Compute struts and lines from top color
        val strutAndLineColor = darken(headerBackgroundColor, 0.9f)
        // Compute strut text color
        val strutAndLineTextColor = if (ColorUtil.isColorDark(strutAndLineColor)) Color.WHITE else Color.BLACK

        // Fields are built once before the constructor call, because the model also needs to know
        // whether any of them is a SheetCell.
        val fields = createFields(form, viewModelResources)

        return FormViewModel(
                fields,
                form.title,
                form.description,
                !form.isHideTitleAndDescription || viewModelResources.logoImage != null,
                form.isHideTitleAndDescription,
                headerBackgroundColor,
                headerTextColor,
                headerSubtitleTextColor,
                strutAndLineTextColor,
                strutAndLineColor,
                form.style == 1,
                ColorUtil.isColorDark(strutAndLineColor),
                fields.any { it is SheetCell },
                form.style == 1,
                viewModelResources.logoImage
        )
    }

    /**
     * Scales only the HSV value (brightness) and keeps hue and saturation. With factor 0.9, white
     * (V=1) becomes V=0.9, a light gray. HSVToColor(float[]) returns an opaque color, so any alpha
     * in the input is lost.
     */
    private fun darken(color: Int, factor: Float): Int {
        val hsv = FloatArray(3)
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv)
        hsv[2] *= factor
        return Color.HSVToColor(hsv)
    }

    private fun createFields(form: Form, viewModelResources: ViewModelResources): List<FormField> {
        // PRIMARY strength compares base letters only, so case and accent differences tie. This
        // one collator is shared by every contact field of the form.
        val collator = Collator.getInstance()
        collator.strength = Collator.PRIMARY
        val fields = mutableListOf<FormField>()

        // These flags are set from inside the visitor callbacks below and read after the loop.
        var haveColumnFields = false
        var haveAttachments = false

        // Map engine fields.
        val fieldCount = form.fieldCount
        for (i in 0 until fieldCount){
            // use closes each engine field after its visit. Only copied values such as titles and
            // options are stored, never the field itself.
            form.getField(i).use { field ->
                field.accept(object : Form.FieldVisitor {
                    override fun visit(field: Form.Header) {
                        fields.add(Heading(field.title, field.description))
                    }

                    override fun visit(divider: Form.Divider) {
                        fields.add(Divider())
                    }

                    override fun visit(field: Form.ColumnField) {
                        // A hidden field adds nothing and does not count toward haveColumnFields.
                        if (field.isHidden) {
                            return
                        }

                        // FieldId pairs the engine input id with the field's position i in the
                        // form.
                        val formField = createColumnField(collator, viewModelResources, FieldId(field.inputId, i), field)
                        // Radio groups and string dropdowns without options would offer nothing to
                        // pick, so they are skipped and do not count as column fields. Symbol
                        // dropdowns and contact cells are not checked here.
                        if (formField is RadioGroupCell && formField.options.isEmpty()) {
                            return
                        } else if (formField is StringDropdownCell && formField.options.isEmpty()) {
                            return
                        }

                        fields.add(formField)
                        haveColumnFields = true
                    }

                    override fun visit(field: Form.AttachmentField) {
                        fields.add(Attachments(field.label, field.help))
                        haveAttachments = true
                    }
                })
            }
        }

        // Do not show the attachments section if there are no normal fields.
        // Must have at least one normal column field to show the Attachments section
        if (!haveColumnFields && haveAttachments) {
            // For example, a form with a header and an attachment field but no visible column
            // field yields only the Heading.
            fields.removeAll { it is Attachments }
        }

        return fields
    }

    private fun createColumnField(
            collator: Collator,
            viewModelResources: ViewModelResources,
            fieldId: FieldId,
            field: Form.ColumnField
    ): FormField {
        val type = field.columnType
        val label = labelSequence(viewModelResources, field)

        // Branch order matters: a TEXT_NUMBER cell type wins before any class check.
        // ProjectDuration and all unmatched types also become text cells.
        return when {
            type.cellType == ColumnType.CellType.TEXT_NUMBER -> TextNumberCell(fieldId, label, field.help, field.textLineCount)
            type is ColumnType.Symbol -> symbolCell(type, field, fieldId, label)
            type is ColumnType.PickList -> pickListCell(type, field, fieldId, label)
            type is ColumnType.Boolean -> booleanCell(type, fieldId, label, field)
            type is ColumnType.ContactList -> contactListCell(collator, type, field, fieldId, label)
            type is ColumnType.Date -> CalendarCell(fieldId, label, field.help)
            type is ColumnType.ProjectDate -> CalendarCell(fieldId, label, field.help)
            type is ColumnType.ProjectDuration -> TextNumberCell(fieldId, label, field.help, field.textLineCount)
            else -> TextNumberCell(fieldId, label, field.help, field.textLineCount)
        }
    }

    /**
     * For a required field labelled "Name", the result is "Name *" with a colored span covering
     * only index 5, the asterisk.
     */
    private fun labelSequence(
            viewModelResources: ViewModelResources,
            field: Form.ColumnField
    ): CharSequence {
        if (!field.isRequired) {
            return field.label
        }

        val requiredLabel = field.label + " *"
        return SpannableString(requiredLabel).apply {
            setSpan(ForegroundColorSpan(viewModelResources.asteriskColor), requiredLabel.lastIndex, requiredLabel.lastIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Returns one message per option index from 0 to count-1 of the symbol subtype, in index
     * order.
     */
    private fun symbolMessages(symbolType: ColumnType.Symbol): List<DisplayValue.Message> {
        val type = symbolType.type
        val count = ColumnType.Symbol.getOptionCount(type)
        return (0 until count).map { i ->
            ColumnType.Symbol.getMessage(type, i)
        }
    }

    /**
     * Keeps the message order, so drawables[i] belongs to messages[i].
     */
    private fun symbolDrawables(messages: List<DisplayValue.Message>): IntArray {
        return IntArray(messages.size) { i ->
            SymbolMap.getInstance().getSymbolInfo(messages[i]).drawable
        }
    }

    private fun symbolCell(
            type: ColumnType.Symbol,
            field: Form.ColumnField,
            fieldId: FieldId,
            label: CharSequence
    ): SheetCell {
        val drawables = symbolDrawables(symbolMessages(type)).toList()
        // The !! throws if the engine reports any null option.
        val strings = type.options.map { it!! }
        val choiceFlag = field.choiceFlag

        // A choiceFlag of 0 gives a dropdown. Any other value gives a radio group that receives
        // the flag unchanged, plus an identity index list such as [0, 1, 2] for three options,
        // since these options are not reordered.
        return if (choiceFlag == 0) {
            SymbolDropdownCell(fieldId, label, field.help, strings, drawables)
        } else {
            RadioGroupCell(fieldId, label, field.help, strings, drawables, choiceFlag, null, strings.indices.toList())
        }
    }

    private fun pickListCell(
            type: ColumnType.PickList,
            field: Form.ColumnField,
            fieldId: FieldId,
            label: CharSequence
    ): SheetCell {
        val strings = type.options.map { it!! }
        val choiceFlag = field.choiceFlag

        // Same split as symbolCell, but without icons. The identity index list maps each row back
        // to its engine option.
        return if (choiceFlag == 0) {
            StringDropdownCell(fieldId, label, field.help, strings)
        } else {
            RadioGroupCell(fieldId, label, field.help, strings, null, choiceFlag, null, strings.indices.toList())
        }
    }

    private fun booleanCell(
            type: ColumnType.Boolean,
            fieldId: FieldId,
            label: CharSequence,
            field: Form.ColumnField
    ): BooleanCell {
        // The when covers all three boolean types. Flag and star supply on, off and error icons,
        // while the checkbox uses the constructor without drawables.
        return when (type.type) {
            ColumnType.Boolean.Type.Flag -> {
                BooleanCell(fieldId, label, field.help, R.drawable.ic_forms_flag_on, R.drawable.ic_forms_flag_off, R.drawable.ic_forms_flag_error, field.isBooleanTitleAfter)
            }
            ColumnType.Boolean.Type.Star -> {
                BooleanCell(fieldId, label, field.help, R.drawable.ic_forms_star_on, R.drawable.ic_forms_star_off, R.drawable.ic_forms_star_error, field.isBooleanTitleAfter)
            }
            ColumnType.Boolean.Type.Checkbox -> {
                BooleanCell(fieldId, label, field.help, field.isBooleanTitleAfter)
            }
        }
    }

    /**
     * One sortable contact option. For plain string options the name and label are the string
     * itself, and email and contact are null. engineIndex is the option's position before sorting.
     */
    private class ContactEntry(
            val name: String?,
            val email: String?,
            val collationKey: CollationKey,
            val label: String,
            val contact: Contact?,
            val engineIndex: Int
    )

    private fun contactCollationName(contact: Contact): String {
        /**
         * Sorts by email when the name is null or empty.
         */
        return if (contact.name.isNullOrEmpty()) contact.email else contact.name!!
    }

    /**
     * Orders by collation key first, so "anna" and "Anna" tie. Ties are then broken by an exact
     * comparison of name and then of email, each passed through StringUtil.makeNonNull first.
     */
    private fun compareEntries(lhs: ContactEntry, rhs: ContactEntry): Int {
        var result: Int = lhs.collationKey.compareTo(rhs.collationKey)
        if (result != 0) {
            return result
        }

        result = StringUtil.makeNonNull(lhs.name).compareTo(StringUtil.makeNonNull(rhs.name))
        if (result != 0) {
            return result
        }

        return StringUtil.makeNonNull(lhs.email).compareTo(StringUtil.makeNonNull(rhs.email))
    }

    private fun contactListCell(
            collator: Collator,
            type: ColumnType.ContactList,
            field: Form.ColumnField,
            fieldId: FieldId,
            label: CharSequence
    ): SheetCell {
        val options = type.options
        val choiceFlag = field.choiceFlag
        // With choiceFlag 0 the unsorted options go straight to ContactCell along with the
        // validation and multiple-selection settings. Only the radio-group path sorts.
        return if (choiceFlag == 0) {
            ContactCell(fieldId, label, field.help, options, field.isValidated, type.doesAllowMultiple())
        } else {
            // Sort the contacts.
            val contacts = mutableListOf<ContactEntry>()
            // Increments in handler call order, which records each option's engine position before
            // sorting. RadioGroupCell gets these positions so a chosen row can be traced back to
            // its engine option.
            var engineIndex = 0
            options.forEach(object : ContactListOptions.Handler {
                override fun handle(string: String) {
                    val collationKey = collator.getCollationKey(string)
                    contacts.add(ContactEntry(string, null, collationKey, string, null, engineIndex++))
                }

                override fun handle(contact: Contact) {
                    val collationKey = collator.getCollationKey(contactCollationName(contact))
                    // The visible label is the contact's external format, while sorting uses the
                    // name or email.
                    val label: String = contact.createExternalFormat(1)
                    contacts.add(ContactEntry(contact.name, contact.email, collationKey, label, contact, engineIndex++))
                }
            })

            // sortWith is stable, so entries that compare equal on every key keep their engine
            // order.
            contacts.sortWith(Comparator { lhs, rhs -> compareEntries(lhs, rhs) })

            // Map to cell and options
            RadioGroupCell(
                    fieldId,
                    label,
                    field.help,
                    contacts.map(ContactEntry::label).toList(),
                    null,
                    choiceFlag,
                    contacts.map(ContactEntry::contact).toList(),
                    contacts.map(ContactEntry::engineIndex).toList()
            )
        }
    }
}
