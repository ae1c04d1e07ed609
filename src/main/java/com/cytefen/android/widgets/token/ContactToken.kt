/*
 * Wraps a Contact as a token whose text is its display name without escaping. The avatar is built
 * at construction in size 1 or 2, chosen by useSmallImage. The token counts as resolved only when
 * the contact's name is non-blank.
 */
package com.cytefen.android.widgets.token

import com.cytefen.android.util.ContactUtil
import com.cytefen.smsheet.Contact

/*
Tokenizable that represents an individual contact.
*/
class ContactToken (
    val contact: Contact,
    val useSmallImage: Boolean
) : Tokenizable() {
    init {
        val size = if (useSmallImage) 1 else 2
        contact.createAvatar(size)
    }

    override val text: String
        get() = ContactUtil.makeDisplayNameWithoutEscaping(contact)

    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }

    override val isResolved: Boolean
            get() {
                val name = contact.name
                return name != null && !name.isBlank()
            }
}
