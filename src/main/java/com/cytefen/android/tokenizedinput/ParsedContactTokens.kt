package com.cytefen.android.tokenizedinput

import com.cytefen.android.framework.model.ParsedContacts
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactParser

/**
 * Contact tokens plus the leftover free text of the input.
 */
class ParsedContactTokens : ParsedTokens<ContactToken> {

    override public val freetext: String
    val useSmallImage: Boolean
    private val _tokens: List<ContactToken>

    /**
     * Wraps each parsed contact in a token. Free text is carried over as is.
     */
    constructor(contacts: ParsedContacts, useSmallImage: Boolean) {
        val contactList = contacts.contacts
        val tokens = ArrayList<ContactToken>(contactList.size)
        for (contact in contactList) {
            tokens.add(ContactToken(contact, useSmallImage))
        }
        _tokens = tokens

        this.freetext = contacts.freetext
        this.useSmallImage = useSmallImage
    }

    /**
     * A null contacts array yields no tokens.
     */
    constructor(contacts: Array<Contact>?, freetext: String, useSmallImage: Boolean) {
        if (null != contacts) {
            val tokens = ArrayList<ContactToken>(contacts.size)
            for (contact in contacts) {
                tokens.add(ContactToken(contact, useSmallImage))
            }
            _tokens = tokens
        } else {
            _tokens = emptyList()
        }
        this.freetext = freetext
        this.useSmallImage = useSmallImage
    }

    constructor(contacts: List<ContactToken>, freetext: String, useSmallImage: Boolean) {
        // The list is kept as given, not copied.
        _tokens = contacts
        this.freetext = freetext
        this.useSmallImage = useSmallImage
    }

    /**
     * Parses raw input into tokens and free text. forceTokenization also tokenizes a contact at
     * the very end.
     */
    constructor(input: String, forceTokenization: Boolean, useSmallImage: Boolean) {
        val tokens = ArrayList<ContactToken>()
        _tokens = tokens
        this.useSmallImage = useSmallImage

        // Create a spannable string from 'input'. This will have spans matching
        // the contact tokens added by the user.
        val spannable = ContactParser.parse(input)

        // Traverse the spans to build up a list of parsed contacts.
        val end = spannable.length
        // Every span is read, but only Contact spans become tokens. The last span, of any type,
        // decides the free text.
        val spans = spannable.getSpans(0, end, Any::class.java)
        val contactList = ArrayList<Any>()
        for (o in spans) {
            if (o is Contact) {
                contactList.add(o)
            }
        }
        if (contactList.isEmpty()) {
            // No contacts found, so the whole input is free text.
            this.freetext = input
        } else {
            // Whether to tokenize the last contact depends on the last span being a
            // contact and on whether any input follows it.
            val lastSpan = spans.last()
            val startPos = spannable.getSpanStart(lastSpan)
            val endPos = spannable.getSpanEnd(lastSpan)

            val lastSpanIsContact = lastSpan is Contact
            // True when characters follow the last span, e.g. a word still being typed.
            val hasTrailingText = endPos < input.length
            val isDone = lastSpanIsContact && !hasTrailingText
            if (isDone && !forceTokenization) {
                // The input ends with a contact: tokenize all contacts but the last one
                // and keep everything after them as free text.
                if (contactList.size == 1) {
                    // Only a single contact, at the end: keep the input unaltered as free text.
                    this.freetext = input
                } else {
                    // Indices 0..size-2, which leaves the last contact out.
                    for (i in 0..(contactList.size - 1) - 1) {
                        val contact = contactList.get(i) as Contact
                        tokens.add(ContactToken(contact, this.useSmallImage))
                    }

                    // End of the second-to-last contact. The free text starts one character later,
                    // e.g. span end 10 gives substring(11).
                    val preNewWordStart = spannable.getSpanEnd(contactList.get(contactList.size - 2))
                    this.freetext = input.substring(1 /* to omit last space */ + preNewWordStart)
                }
            } else {
                // Tokenize all contacts; text of a trailing non-contact span stays free text.
                for (contact in contactList) {
                    tokens.add(ContactToken(contact as Contact, this.useSmallImage))
                }

                // A trailing contact leaves empty free text. Otherwise the last span's start
                // onward is free text.
                this.freetext = if (lastSpanIsContact) "" else input.substring(startPos)
            }
        }
    }

    public override val tokens: List<ContactToken>
        get() = _tokens

    public override fun <V : ParsedTokens.Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }

    /**
     * Keeps token order and free text, so the result mirrors this object.
     */
    fun toParsedContacts(): ParsedContacts {
        val contacts = ArrayList<Contact>(_tokens.size)
        for (token in _tokens) {
            contacts.add(token.contact)
        }

        return ParsedContacts(contacts, this.freetext)
    }
}
