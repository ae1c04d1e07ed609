package com.cytefen.android.activity.form

/**
 * [FormField] describing the boolean picklist options and text labels on the true and false ends of the
 * picklist.
 *
 * @param trueResourceId String resource ID for the positive label on the picklist
 * @param falseResourceId String resource ID for the negative label on the picklist
 * @param errorResourceId String resource ID for the error message for a required question that is left blank
 * @param isLabelAfter If true, labels are shown after (to the right or below) the picklist options
 */
class BooleanCell(
    inputId: FieldId,
    name: CharSequence?,
    description: String?,
    val trueResourceId: Int,
    val falseResourceId: Int,
    val errorResourceId: Int,
    val isLabelAfter: Boolean
) : SheetCell(inputId, name, description) {
    /**
     * Passes 0 for all three resource IDs, so usesCustomDrawable is false for cells built this
     * way.
     */
    constructor(
        inputId: FieldId,
        name: CharSequence?,
        description: String?,
        isLabelAfter: Boolean
    ) : this(inputId, name, description, 0, 0, 0, isLabelAfter)

    /**
     * 0 is never a valid Android resource ID, so it marks "no custom label". Only the true-label
     * ID is checked.
     */
    val usesCustomDrawable: Boolean
        get() = trueResourceId != 0

    /**
     * Reads the result after visit, so the visitor must set it while handling a BooleanCell.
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
