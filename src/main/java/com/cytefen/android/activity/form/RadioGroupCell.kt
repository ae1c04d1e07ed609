/*
 * A sheet cell offering radio options with optional images and contacts, a choice flag and engine
 * indexes, which dispatches itself to form-field visitors.
 */
package com.cytefen.android.activity.form

import com.cytefen.smsheet.Contact

class RadioGroupCell(
    inputId: FieldId,
    sequence: CharSequence?,
    s: String?,
    val options: MutableList<String>,
    val images: MutableList<Int>? = null,
    private val choiceFlag: Int,
    val contacts: List<Contact>? = null,
    val engineIndex: MutableList<Int>
) : SheetCell(inputId, sequence, s) {
    /**
     * Visits first and then reads the result, so the value returned reflects this cell.
     */
    override fun <V : FormField.VisitorWithResult<T>, T> acceptResult(visitor: V): T? {
        visitor.visit(this)
        return visitor.getResult()
    }

    override fun <V : FormField.Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
