/*
 * Splits typed text into finished tokens and trailing free text, or wraps items that were already
 * split, and turns the result back into a ParsedMultiFreeList or a newline-joined string. Every
 * constructor assigns both backing fields exactly once. The string constructor builds its list
 * through addTokens, which appends to the same list that the tokens getter returns.
 */
package com.cytefen.android.widgets.token

import com.cytefen.android.model.ParsedMultiFreeList
import com.cytefen.android.model.indexOfOption

internal class ParsedFreeListTokens : ParsedTokens<FreeListToken> {
    private val _tokens: List<FreeListToken>
    override val tokens: List<FreeListToken>
        get() = _tokens

    private val _freeText: String
    override val freetext: String
        get() {
            return _freeText
        }

    constructor(items: List<FreeListToken>, freetext: String) {
        _tokens = items
        _freeText = freetext
    }

    constructor(freeList: ParsedMultiFreeList) {
        _tokens = freeList.items.map { FreeListToken(it.text, it.index) }
        _freeText = freeList.freeText
    }

    constructor(items: Array<String>?, options: Array<String>?, freeText: String) {
        // Null items give an empty token list.
        _tokens = items?.map { FreeListToken(it, indexOfOption(options, it)) } ?: emptyList()
        _freeText = freeText
    }

    constructor(items: List<String>?, options: Array<String>?, freeText: String) {
        _tokens = items?.map { FreeListToken(it, indexOfOption(options, it)) } ?: emptyList()
        _freeText = freeText
    }

    /**
     * A line counts as finished once a newline follows its last non-whitespace character. Example:
     * in "a\n b \nc" the last newline is at 5 and 'c' is at 6, so the tokens are "a" and "b" and
     * the free text is "c".
     */
    constructor(input: String, forceTokenization: Boolean, options: Array<String>?) {
        // Starts as a mutable ArrayList so that addTokens can append through the tokens getter.
        _tokens = ArrayList()
        val lines: List<String> = input.split('\n')

        when {
            lines.isEmpty() -> {
                _freeText = ""
            }

            else -> {
                var lastNewlineIndex = -1
                for (i in input.length - 1 downTo 0) {
                    if (input[i] == '\n') {
                        lastNewlineIndex = i
                        break
                    }
                }
                var lastNonWhiteSpaceIndex = -1
                for (i in input.length - 1 downTo 0) {
                    if (!input[i].isWhitespace()) {
                        lastNonWhiteSpaceIndex = i
                        break
                    }
                }
                // Input made only of whitespace, newlines included, gives no tokens and empty free
                // text.
                if (lastNonWhiteSpaceIndex == -1) {
                    // input is blank
                    _freeText = ""
                } else {
                    // Example: in "a\nb\n" the newline at 3 comes after 'b' at 2, so every line is
                    // tokenized and the trailing empty line is dropped. forceTokenization does the
                    // same even when the last line is unfinished.
                    if ((lastNewlineIndex >= 0 && lastNewlineIndex > lastNonWhiteSpaceIndex) || forceTokenization) {
                        // if the last line is finished, add all lines as tokens
                        addTokens(lines, tokens as ArrayList<FreeListToken>, options, lines.size)
                        _freeText = ""
                    } else {
                        if (lines.size == 1) {
                            // we're only working with one line that isn't finished, it's raw free text
                            _freeText = input
                        } else {
                            // add all lines of text except the last one as tokens and
                            // treat the last line as free text
                            addTokens(lines, tokens as ArrayList<FreeListToken>, options, lines.size - 1)
                            // The last line is kept as it is, without trimming.
                            _freeText = lines[lines.size - 1]
                        }
                    }
                }
            }
        }
    }

    /**
     * Trims each of the first lineCount lines and appends the non-empty ones in order, so blank
     * lines never become tokens.
     */
    private fun addTokens(
        lines: List<String>,
        tokens: ArrayList<FreeListToken>,
        options: Array<String>?,
        lineCount: Int
    ) {
        for (i in 0 until lineCount) {
            val line = lines[i]
            val token = line.trim()
            if (token.isNotEmpty()) {
                tokens.add(FreeListToken(token, indexOfOption(options, token)))
            }
        }
    }

    /**
     * Overload resolution picks the visitor's ParsedFreeListTokens method, and the same visitor is
     * returned so its results can be read.
     */
    override fun <V : Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }

    fun toParsedMultiFreeList(): ParsedMultiFreeList {
        return ParsedMultiFreeList(
            _tokens.map {
                ParsedMultiFreeList.FreeListItem(
                    it.text,
                    it.index
                )
            }, _freeText
        )
    }

    /**
     * Example: tokens a and b with free text "c" give "a\nb\nc"; with blank free text the result
     * is "a\nb".
     */
    fun externalInterchangeValue(): String {
        val longSeparatorText = if (_freeText.isNotBlank()) {
            if (_tokens.isNotEmpty()) {
                "\n$_freeText"
            } else {
                _freeText
            }
        } else {
            ""
        }
        return _tokens.joinToString(separator = "\n", postfix = longSeparatorText, transform = { it.text })
    }
}
