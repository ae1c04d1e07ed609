/*
 * Holds one field's state as built by FormCellValues.getValue: shown text and message, image,
 * error, edit text, cell type, option index and contacts, plus two derived values.
 */
package com.cytefen.android.activity.form

import com.cytefen.android.celldisplay.ImageReference
import com.cytefen.android.model.CellValue
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.DisplayValue
import org.joda.time.LocalDate

class FieldValue internal constructor(
        val imageReference: ImageReference?,
        val displayText: String,
        val displayMessage: DisplayValue.Message,
        val error: FieldError?,
        val editText: String,
        val cellType: DisplayValue.Type,
        val optionIndex: Int?,
        val displayContacts: List<Contact>?
) {
    /**
     * True only for the Checked, FlagOn or StarOn messages; every other message reads as false.
     */
    val boolean = (displayMessage == DisplayValue.Message.Checked)
            || (displayMessage == DisplayValue.Message.FlagOn)
            || (displayMessage == DisplayValue.Message.StarOn)
    val date: LocalDate? = CellValue.getDate(displayText)

}
