/*
 * Defines the closed set of token kinds, which callers tell apart through a visitor rather than
 * type checks. accept returns the visitor it was given, so a caller can read results back from it.
 * The helpers below match a free-list token against a list of allowed options.
 */
package com.cytefen.android.tokenizedinput

import java.text.Collator

/**
 * Represents a single token in a tokenized input.
 */
sealed class Tokenizable {
    abstract val text: String

    interface Visitor {
        fun visit(token: ContactToken)
        fun visit(token: FreeListToken)
    }

    open val isResolved: Boolean
        get() = true

    abstract fun <V : Visitor> accept(v: V): V
}

/**
 * The first non-null option the collator rates equal wins. An exact string match records its index
 * on this token and returns it; a collator-only match returns a new token with the option's
 * spelling. For example, with a case-blind collator, "anna" against "Anna" at 2 gives
 * FreeListToken("Anna", 2). With no match, this token is returned unchanged.
 */
fun FreeListToken.findMatchingToken(comparator: Collator, options: Array<String?>): FreeListToken {
    for ((i, listToken) in options.withIndex()) {
        if (listToken != null && comparator.compare(listToken, text) == 0) {
            if (listToken == text)
                index = i
            return if (listToken == text) {
                this
            } else {
                FreeListToken(listToken, i)
            }
        }
    }
    return this
}

/**
 * List form of the same first-match rule as the array version.
 */
fun FreeListToken.findMatchingToken(comparator: Collator, options: List<String?>): FreeListToken {
    for ((i, listToken) in options.withIndex()) {
        if (listToken != null && comparator.compare(listToken, text) == 0) {
            if (listToken == text)
                index = i
            return if (listToken == text) {
                this
            } else {
                FreeListToken(listToken, i)
            }
        }
    }
    return this
}
