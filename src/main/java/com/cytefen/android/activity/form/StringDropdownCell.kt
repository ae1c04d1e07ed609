/*
 * A sheet cell offering a dropdown of plain string options, dispatched to visitors like its
 * sibling cells.
 */
package com.cytefen.android.activity.form

class StringDropdownCell(
    inputId: FieldId,
    sequence: CharSequence?,
    s: String?,
    val options: MutableList<String>
) : SheetCell(inputId, sequence, s) {
    override fun <V : FormField.VisitorWithResult<T>, T> acceptResult(visitor: V): T? {
        visitor.visit(this)
        return visitor.getResult()
    }

    /**
     * Returns the same visitor passed in, so calls can chain on it.
     */
    override fun <V : FormField.Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
