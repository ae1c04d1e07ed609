package com.cytefen.android.activity.form

import com.cytefen.smsheet.ContactListOptions

/**
 * A [FormField] describing a contact question. Contains a [ContactListOptions] object for determining user
 * options like multi-select and showing only preferred contacts.
 *
 * @param options ContactListOptions object for describing what options a user has when answering this question
 * i.e. multi-select.
 */
class ContactCell(
    inputId: FieldId,
    name: CharSequence?,
    description: String?,
    val options: ContactListOptions,
    val isShowOnlyPreferredContacts: Boolean,
    val allowMultipleSelections: Boolean
) : SheetCell(inputId, name, description) {
    /**
     * The result is read from the visitor after visit, so visit(ContactCell) must set it.
     */
    override fun <V : VisitorWithResult<T>, T> acceptResult(visitor: V): T {
        visitor.visit(this)
        return visitor.result
    }

    /**
     * Returns the same visitor so the caller can read state it gathered.
     */
    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
