/*
 * A sheet cell that carries a count of text lines and is dispatched to visitors like the other
 * cells.
 */
package com.cytefen.android.activity.form

class TextNumberCell(
    inputId: FieldId,
    sequence: CharSequence?,
    s: String?,
    val textLineCount: Int
) : SheetCell(inputId, sequence, s) {
    override fun <V : FormField.VisitorWithResult<T>, T> acceptResult(visitor: V): T? {
        visitor.visit(this)
        return visitor.getResult()
    }

    override fun <V : FormField.Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
