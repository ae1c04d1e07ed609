/*
 * An attachment-question form field that has a name and a description.
 */
package com.cytefen.android.activity.form

/** [FormField] describing attachment questions. */
class Attachments(val name: CharSequence?, val description: String?) : FormField() {
    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        // Returns the same visitor for chaining.
        return visitor
    }
}
