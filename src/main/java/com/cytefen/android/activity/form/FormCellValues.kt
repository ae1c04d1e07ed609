/*
 * Wraps a Form and turns its per-field state into FieldValue and AttachmentValue objects. The
 * constructor scans the fields once to find the attachment field. getValue reads each field's edit
 * and display values, records image ids for getFieldWithImageId, resolves option indexes (using
 * the view model's radio cells for contact lists) and adds status errors on request. Edit state
 * can be saved to and restored from a Bundle.
 */
package com.cytefen.android.activity.form

import android.net.Uri
import android.os.Bundle
import com.cytefen.android.R
import com.cytefen.android.celldisplay.ImageReference
import com.cytefen.smsheet.ColumnType
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.Form

class FormCellValues(
        private val _form: Form,
        private val viewModel: FormViewModel
) {

    val formPublishKey: String = _form.publishKey

    /**
     * Filled only as getValue meets image fields, so lookups return null for images whose field
     * has not been read yet.
     */
    private val _imageIdToFieldId = mutableMapOf<String, FieldId>()
    /**
     * Index of the attachment field, or null when the form has none; if several exist, the last
     * one found is kept.
     */
    private val attachmentFieldIndex: Int?

    init {
        var i: Int
        var lastAttachmentFieldIndex: Int? = null
        val fieldCount = _form.fieldCount
        i = 0
        while (i < fieldCount) {
            _form.getField(i).use { field ->
                if (field is Form.AttachmentField) {
                    lastAttachmentFieldIndex = i
                }
            }
            i++
        }
        attachmentFieldIndex = lastAttachmentFieldIndex
    }

    val isSendResponse: Boolean get() = this._form.isSendConfirmation

    fun save(bundle: Bundle) {
        _form.saveEditState(bundle)
    }

    fun restore(bundle: Bundle) {
        _form.restoreEditState(bundle)
    }

    fun getFieldWithImageId(imageId: String): FieldId? {
        return _imageIdToFieldId[imageId]
    }

    fun getValue(fieldId: FieldId, includeStatusError: Boolean): FieldValue {
        return _form.getField(fieldId.fieldIndex).use { field ->
            field as Form.ColumnField

            val editValue = _form.getEditValue(fieldId.inputId)
            // Display values are copied, contacts into a new list, before use closes the
            // DisplayValue, so the result keeps no link to it.
            val displayParseResult = DisplayValue().use { displayValue ->
                _form.getValue(fieldId.inputId, displayValue)
                DisplayParseResult(
                        displayValue.type,
                        displayValue.text.orEmpty(),
                        displayValue.message,
                        displayValue.contacts?.toList()
                )
            }

            val imageReference: ImageReference?
            if (displayParseResult.type == DisplayValue.Type.Image) {
                // Lets getFieldWithImageId find this field from the image id later.
                _imageIdToFieldId[editValue.image?.imageId!!] = fieldId
                imageReference = ImageReference(editValue.image)
            } else {
                imageReference = null
            }

            val columnType = field.columnType

            // Position of the current edit text among the column's options, -1 when absent; null
            // for column types without options.
            val optionIndex: Int? = when {
                columnType is ColumnType.Symbol -> columnType.options.indexOf(editValue.text)
                columnType is ColumnType.PickList -> columnType.options.indexOf(editValue.text)
                columnType is ColumnType.ContactList -> {
                    val cell = viewModel.fields
                            .mapNotNull { it as? RadioGroupCell }
                            .firstOrNull { it.id == fieldId }
                    // Without a matching RadioGroupCell in the view model, no position can be
                    // mapped, so the result is -1.
                    if (cell != null) {
                        var index = 0
                        var foundIndex = -1
                        // Counts plain options and contacts together in visiting order; a string
                        // matches the edit text, a contact matches by email, and a later match
                        // overwrites an earlier one.
                        columnType.options.forEach(object : ContactListOptions.Handler {
                            override fun handle(option: String?) {
                                if (option == editValue.text) {
                                    foundIndex = index
                                }
                                index++
                            }

                            override fun handle(contact: Contact?) {
                                if (contact?.email == editValue.text) {
                                    foundIndex = index
                                }
                                index++
                            }
                        })

                        // Converts the engine position to the cell's position by finding it in
                        // engineIndex; e.g. foundIndex 2 with engineIndex [2, 0, 1] gives 0.
                        if (foundIndex == -1) -1 else cell.engineIndex.indexOf(foundIndex)
                    } else {
                        -1
                    }
                }
                else -> null
            }

            // Status errors are built only on request: status 1 yields the missing-field error,
            // status 2 a message chosen by cell type.
            val error = if (!includeStatusError) {
                null
            } else when (_form.getStatus(fieldId.inputId)) {
                // statuses 0 and 3 need no error
                0,
                3 -> null
                1 -> FieldError(R.string.error_field_missing)
                2 -> FieldError(
                        when (field.columnType.cellType) {
                            ColumnType.CellType.CONTACT_LIST -> R.string.error_select_single_contact
                            ColumnType.CellType.FREE_LIST -> R.string.error_select_single_value
                        // TODO: cover remaining cell types
                            else -> throw IllegalStateException("not implemented")
                        }
                )
                else -> throw IllegalStateException()
            }

            val editText: String
            // Contact cells take the display text as edit text; other cells use the raw edit text,
            // with null turned into an empty string.
            if (displayParseResult.type == DisplayValue.Type.Contacts) {
                editText = displayParseResult.text
            } else {
                editText = editValue.text ?: ""
            }

            FieldValue(
                    imageReference,
                    displayParseResult.text,
                    displayParseResult.message,
                    error,
                    editText,
                    displayParseResult.type,
                    optionIndex,
                    displayParseResult.contacts
            )
        }
    }

    fun getAttachmentValue(withRequiredCheck: Boolean): AttachmentValue {
        if (attachmentFieldIndex == null) {
            throw IllegalStateException("attachments not available for this form")
        }

        return _form.getField(attachmentFieldIndex).use { field ->
            field as Form.AttachmentField

            // A missing-attachment error is set only when the check is requested, the field is
            // required and the form has no attachments.
            val error = if (withRequiredCheck && field.isRequired) {
                val attachments = _form.attachments
                if (attachments.isEmpty()) FieldError(R.string.error_field_missing) else null
            } else {
                null
            }

            // Each attachment becomes a FormAttachment from its path parsed as a Uri, its filename
            // and its MIME type, with the last two arguments left null.
            val formAttachments = _form.attachments.map { attachment ->
                FormAttachment(
                        Uri.parse(attachment.path), attachment.filename, attachment.mimeType, null, null
                )
            }

            AttachmentValue(formAttachments, error)
        }
    }

    /**
     * Carries the values copied out of the DisplayValue before it is closed.
     */
    private data class DisplayParseResult(
            val type: DisplayValue.Type,
            val text: String,
            val message: DisplayValue.Message,
            val contacts: List<Contact>?
    )
}
