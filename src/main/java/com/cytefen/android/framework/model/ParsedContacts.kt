package com.cytefen.android.framework.model

import android.text.SpannableString
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactParser

/**
 * Container for an array of Contact Spans and freetext
 *
 * If there are multiple contacts (as judged on the emails contained), then freetext will be populated with any freetext passed
 * into the constructor. If there is only one contact span, then the freetext is assumed to be part of the contact email.
 */
class ParsedContacts {
    val contacts: List<Contact>
    val freetext: String

    constructor(contacts: List<Contact>, freetext: String) {
        // Copies the list, so later changes to the caller's list do not show up here.
        this.contacts = ArrayList(contacts)
        this.freetext = freetext
    }

    /**
     * Attempts to create a list of contacts from an input string and optionally create a freetext string
     *
     * Emails are expected to be separated by a comma or semicolon followed by an optional space, i.e, a regex for a matching person's name might look like "[a-zA-Z]+;?,?\\s" followed by a match for the email.
     * If a trailing comma, semicolon followed by a space, or a space is present, a new contact *may* be implicitly parsed.
     *
     * This constructor WILL NOT parse a contact when one is available. Use the `forceTokenization` parameter to override this.
     *
     * @param input                  The string of text with emails. Use {@link Contact.constructContactString} to produce this text.
     * @param forceTokenization      Indicates whether the final email should be treated as an email even if not followed by a space.
     *                               Note that an array is capable of storing any amount of freetext, but
     *                               they should always be stored at the end of the array.
     */
    constructor(input: String, forceTokenization: Boolean) {
        val parsed = ContactParser.parse(input)
        // Spans of every type are fetched, not just contacts, so the last span can be non-contact
        // text.
        val spans = parsed.getSpans(0, parsed.length, Any::class.java)
        val tempContacts = spans.filterIsInstance<Contact>()

        if (tempContacts.isEmpty()) {
            contacts = ArrayList()
            freetext = input
        } else {
            // This span may be a non-Contact span, which decides how any trailing text is handled
            // below.
            val lastSpan = spans.last()
            val spanStart = parsed.getSpanStart(lastSpan)
            val spanEnd = parsed.getSpanEnd(lastSpan)

            //@formatter:off
            val isLastSpanAContact = lastSpan is Contact
            // True when characters follow the last span's end, such as a trailing separator or
            // space.
            val doesContactEndImmediatelyBeforeInput = spanEnd < input.length
            
            //A trailing comma/space, space, or "forceTokenization" will always be treated as a freetext OR multi free list marker.
            //Note that while arrays can have multiple freetext entries, they should always be stored at the end of the array.
            //If this count is 1 and the last item is a contact, we should ignore the contact and move it back to freetext
            if (isLastSpanAContact && !doesContactEndImmediatelyBeforeInput && !forceTokenization) {
                if (tempContacts.size == 1) {
                    contacts = ArrayList()
                    freetext = input
                } else {
                    // Keeps every contact except the last one, which becomes freetext.
                    contacts = tempContacts.subList(0, tempContacts.size - 1)

                    //endIndex is the amount of characters, so index+1; note that if there is punctuation it should be ignored (because the string is pulling from source and there will be punctuation)
                    val contactEndIndex = parsed.getSpanEnd(tempContacts[tempContacts.size - 2]) + 1
                    //Plus 1 means start AFTER the contact, if there is leftover text
                    freetext = input.substring(contactEndIndex)
                }
            } else {
                contacts = tempContacts
                //If we ended on a contact, there is no freetext leftover
                freetext = if(isLastSpanAContact) "" else input.substring(spanStart)
            }
            //@formatter:on
        }
    }

    fun toArray(): Array<Any> {
        // Empty freetext is left out, so the array holds only contacts.
        return if (freetext.isNotEmpty())
            (contacts + freetext).toTypedArray()
        else
            contacts.toTypedArray()
    }

    override fun toString(): String {
        val contactString = contacts.joinToString(CellValue.SEPARATOR) { contact -> contact.email }

        return if (freetext.isNotEmpty()) {
            "$contactString${CellValue.SEPARATOR}$freetext"
        } else
            contactString
    }
}
