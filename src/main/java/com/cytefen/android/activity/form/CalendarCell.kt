package com.cytefen.android.activity.form

/**
 * [FormField] describing a question with a date input with a calendar picker.
 */
class CalendarCell(inputId: FieldId, name: CharSequence?, description: String?) :
    SheetCell(inputId, name, description) {
    /**
     * The visitor must produce its result during visit(CalendarCell), since it is read right
     * after.
     */
    override fun <V : VisitorWithResult<T>, T> acceptResult(visitor: V): T {
        visitor.visit(this)
        return visitor.result
    }

    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
