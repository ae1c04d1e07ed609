/*
 * Holds a list of free-list tokens plus the trailing free text that has not yet become a token. It
 * can be built from a ParsedMultiFreeList, from ready tokens, from strings matched against an
 * options array through indexOfOption, or by splitting raw newline-separated input. It converts
 * back to a ParsedMultiFreeList or to a newline-joined string, and dispatches itself to a Visitor.
 */
package com.cytefen.android.tokenizedinput

import com.cytefen.android.framework.model.ParsedMultiFreeList
import com.cytefen.android.framework.model.indexOfOption

class ParsedFreeListTokens : ParsedTokens<FreeListToken> {

    override val tokens: List<FreeListToken>
        get() = _tokens

    override val freetext: String
        get() = freeText

    private val _tokens: List<FreeListToken>
    private val freeText: String

    constructor(freeList: ParsedMultiFreeList) {
        _tokens = freeList.items.map { freeListItem ->
            FreeListToken(freeListItem.text, freeListItem.index)
        }
        this.freeText = freeList.freeText
    }

    constructor(items: List<FreeListToken>, freetext: String) {
        this._tokens = items
        this.freeText = freetext
    }

    constructor(items: Array<String>?, options: Array<String>?, freeText: String) {
        this._tokens = items?.map { FreeListToken(it, indexOfOption(options, it)) } ?: emptyList()
        this.freeText = freeText
    }

    constructor(items: List<String>?, options: Array<String>?, freeText: String) {
        this._tokens = items?.map { FreeListToken(it, indexOfOption(options, it)) } ?: emptyList()
        this.freeText = freeText
    }

    /**
     * Each completed line becomes a trimmed token, and the unfinished last line stays as free
     * text. For "a\nb", the last newline (1) comes before the last non-whitespace character (2),
     * so "a" becomes a token and "b" stays as free text. For "a\n", both lines are scanned, the
     * empty one is dropped, and the free text is "".
     */
    constructor(input: String, forceTokenization: Boolean, options: Array<String>?) {
        val list = ArrayList<FreeListToken>()
        _tokens = list
        val lines = input.split("\n")
        if (lines.isEmpty()) {
            this.freeText = ""
            return
        }

        val lastIndexOfNewLine = input.lastIndexOf('\n')
        val lastIndexOfNonWhiteSpaceCharacter = input.indexOfLast { !it.isWhitespace() }

        // Input that is empty or all whitespace gives no tokens and empty free text, even when
        // forceTokenization is set.
        if (lastIndexOfNonWhiteSpaceCharacter == -1) { // All whitespace chars
            freeText = ""
            return
        }

        // A newline after the last non-whitespace character completes the final line as a token
        if (lastIndexOfNewLine >= 0 && lastIndexOfNewLine > lastIndexOfNonWhiteSpaceCharacter || forceTokenization) {
            addTokens(lines, list, options, lines.size)
            freeText = ""
        } else if (lines.size == 1) {
            // A single line with no trailing newline stays whole and untrimmed as free text.
            freeText = input
        } else {
            addTokens(lines, list, options, lines.size - 1)
            // The last line is kept untrimmed, so any spaces the user is still typing are
            // preserved.
            freeText = lines[lines.size - 1]
        }
    }

    /**
     * Only the first sz lines are read, and blank lines are skipped, so consecutive newlines
     * produce no empty tokens.
     */
    private fun addTokens(line: List<String>, _tokens: ArrayList<FreeListToken>, options: Array<String>?, sz: Int) {
        for (i in 0 until sz) {
            val token = line[i].trim()
            if (token.isNotEmpty()) {
                _tokens.add(FreeListToken(token, indexOfOption(options, token)))
            }
        }
    }

    /**
     * The same visitor is returned so callers can read what it collected right after the call.
     */
    override fun <V : ParsedTokens.Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }

    /**
     * Convert back to a ParsedMultiFreeList.
     */
    fun toParsedMultiFreeList(): ParsedMultiFreeList {
        val items = _tokens.map { ParsedMultiFreeList.FreeListItem(it.text, it.index) }
        return ParsedMultiFreeList(items, freeText)
    }

    /**
     * Return an external interchange value that is a \n delimited string of free list items.
     */
    fun externalInterchangeValue(): String {
        // Free text is prefixed with a newline only when tokens precede it, and blank free text is
        // dropped. For example, tokens "a" and "b" with free text "c" give "a\nb\nc".
        val newlineAndFreetext = if (freeText.isNotBlank()) (if (_tokens.isNotEmpty()) "\n$freeText" else freeText) else ""
        return _tokens.joinToString(separator = "\n", postfix = newlineAndFreetext) { it.text }
    }

}
