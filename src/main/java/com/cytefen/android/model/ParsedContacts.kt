package com.cytefen.android.model

import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactParser

/**
 * A thin wrapper around contacts parsing functionality.
 *
 */
internal class ParsedContacts {
    val contacts: List<Contact>
    val freetext: String

    constructor(contacts: List<Contact>, freetext: String) {
        // The list is copied, so later changes to the caller's list do not affect this object.
        this.contacts = ArrayList(contacts)
        this.freetext = freetext
    }

    /**
     * @param forceTokenization if [true], will force tokenization
     * of entire contacts stream if last part is not delimited
     */
    constructor(input: String, forceTokenization: Boolean) {
        val contactParsedStream = ContactParser.parse(input)
        // Spans of every type are fetched, and only Contact spans are kept below.
        val spans = contactParsedStream.getSpans(0, contactParsedStream.length, Any::class.java)
        val parsedContacts = ArrayList<Contact>()

        spans.forEach {
            if (it is Contact) {
                parsedContacts.add(it)
            }
        }

        // if no contacts, return everything as freetext
        if (parsedContacts.isEmpty()) {
            contacts = ArrayList<Contact>()
            freetext = input
        } else {
            // if the last token is followed by a delimiter, or is not a contact,
            // all contacts are kept and only a trailing non-contact token becomes freetext
            val lastSpan = spans.last()
            val lastIndex = contactParsedStream.getSpanEnd(lastSpan)
            val lastTokenStart = contactParsedStream.getSpanStart(lastSpan)
            // A span ending before the end of the input means characters such as a delimiter
            // follow the last token.
            val delimiterPresent = lastIndex < input.length
            val lastTokenIsContact = lastSpan is Contact

            if (!lastTokenIsContact || delimiterPresent || forceTokenization) {
                this.contacts = parsedContacts
                freetext = if (!lastTokenIsContact) {
                    // Everything from the start of the last non-contact span to the end of the
                    // input becomes freetext.
                    input.substring(lastTokenStart)
                } else {
                    ""
                }
            } else {
                // the undelimited last contact is treated as free text
                if (parsedContacts.size == 1) {
                    // A single contact with nothing after it stays editable text, so the whole
                    // input is kept as freetext.
                    contacts = ArrayList<Contact>()
                    freetext = input
                } else {
                    // This is a view that drops the trailing contact.
                    contacts = parsedContacts.subList(0, parsedContacts.size - 1)
                    val lastContact = parsedContacts[parsedContacts.size - 2]
                    // The +1 skips exactly one delimiter character after the second-to-last
                    // contact; the rest of the input becomes freetext.
                    freetext = input.substring(
                        contactParsedStream.getSpanEnd(lastContact) + 1
                    )
                }
            }
        }
    }

    fun toArray(): Array<Any> {
        // Freetext is added as a trailing String element only when it is not empty.
        return if (freetext.isNotEmpty()) {
            (contacts + freetext).toTypedArray()
        } else {
            contacts.toTypedArray()
        }
    }

    override fun toString(): String {
        val outputValues = ArrayList<String>()

        outputValues.addAll(contacts.map { it.email })

        if (freetext.isNotEmpty()) {
            outputValues.add(freetext)
        }
        return outputValues.joinToString(CellValue.SEPARATOR)
    }
}
