/*
 * Token that wraps a Contact. The contact's display name gives the token's text, and its avatar is
 * created once, at construction. The token counts as resolved only when the contact has a
 * non-blank name.
 */
package com.cytefen.android.tokenizedinput

import com.cytefen.android.util.ContactUtil
import com.cytefen.smsheet.Contact

class ContactToken : Tokenizable {

    val contact: Contact
    val useSmallImage: Boolean
    val avatar: Contact.Avatar

    constructor(contact: Contact, useSmallImage: Boolean) : super() {
        this.contact = contact
        this.useSmallImage = useSmallImage
        val size = if (useSmallImage) 1 else 2
        this.avatar = contact.createAvatar(size)
    }

    override val isResolved: Boolean
        get() = contact.name?.isNotBlank() ?: false

    override val text: String
        get() = ContactUtil.makeDisplayNameWithoutEscaping(contact)

    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
