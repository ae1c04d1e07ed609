/*
 * Holds a list of contact tokens plus leftover free text. It can be built from a ParsedContacts, a
 * Contact array, existing tokens, or raw input that ContactParser marks with Contact spans.
 * toParsedContacts turns the tokens back into contacts with the same free text.
 */
package com.cytefen.android.widgets.token

import android.text.SpannableString
import com.cytefen.android.model.ParsedContacts
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactParser

class ParsedContactTokens : ParsedTokens<ContactToken> {
    private val _tokens: List<ContactToken>
    private val _freeText: String
    private val _useSmallImage: Boolean

    constructor(
        contacts: ParsedContacts,
        useSmallImage: Boolean
    ) {
        _tokens = contacts.contacts.map { contact -> ContactToken(contact, useSmallImage) }
        _freeText = contacts.freetext
        _useSmallImage = useSmallImage
    }

    constructor(
        contacts: Array<Contact>?,
        freetext: String,
        useSmallImage: Boolean
    ) {
        // A null array gives an empty token list.
        _tokens = when {
            contacts != null -> ArrayList<ContactToken>(contacts.size).apply {
                contacts.forEach { contact ->
                    add(ContactToken(contact, useSmallImage))
                }
            }
            else -> emptyList()
        }

        _freeText = freetext
        _useSmallImage = useSmallImage
    }

    constructor(
        contacts: List<ContactToken>,
        freetext: String,
        useSmallImage: Boolean
    ) {
        _tokens = contacts
        _freeText = freetext
        _useSmallImage = useSmallImage
    }

    /**
     * Tokens fill the mutable list below. With no contacts, the whole input is free text. If the
     * last span ends before the input does, is not a contact, or tokenization is forced, every
     * contact becomes a token. The free text is then empty when the last span is a contact, or
     * runs from that span's start otherwise. A single contact ending the input keeps the whole
     * input as free text. With several contacts, all but the last become tokens, and the free text
     * starts one character after the second-to-last contact ends.
     */
    constructor(input: String, forceTokenization: Boolean, useSmallImage: Boolean) {
        _tokens = ArrayList()
        _useSmallImage = useSmallImage

        // Spanned text from parser which has contacts marked
        val text: SpannableString = ContactParser.parse(input)

        // Extract contact spans from text
        val spans = text.getSpans(0, text.length, Any::class.java)
        // spans.last() below reads the unfiltered span array, which may end with a non-contact
        // span.
        val filteredList = spans.filter { span -> span is Contact }

        // A contact that ends the input is left as free text unless tokenization is forced
        val freeText = "${ when {
            filteredList.isEmpty() -> input
            spans.last().let { text.getSpanEnd(it) < input.length || it !is Contact } || forceTokenization -> {
                filteredList.forEach { span ->
                    (_tokens as ArrayList<ContactToken>).add(ContactToken(span as Contact, _useSmallImage))
                }
                when (spans.last() is Contact) {
                    true -> ""
                    false -> input.substring(text.getSpanStart(spans.last()))
                }
            }
            filteredList.size == 1 -> input
            else -> {
                filteredList.subList(0, filteredList.size - 1).forEach { span ->
                    (_tokens as ArrayList<ContactToken>).add(ContactToken(span as Contact, _useSmallImage))
                }
                input.substring(text.getSpanEnd(filteredList[filteredList.size - 2]) + 1)
            }
        }}"

        _freeText = freeText
    }

    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }

    override fun getTokens(): List<ContactToken> {
        return _tokens
    }

    override fun getFreetext(): String {
        return _freeText
    }

    fun toParsedContacts(): ParsedContacts {
        return ParsedContacts(_tokens.map { it.contact }, _freeText)
    }
}
