package com.cytefen.android.tokenizedinput

/**
 * Represents processed and/or cleaned tokens in the input field, allowing the caller to retrieve the tokens and free-text that make
 * up the processed input.
 */
sealed interface ParsedTokens<out T: Tokenizable> {
    val tokens: List<T>
    val freetext: String

    /**
     * Returns the same visitor so results gathered during visit can be read from it.
     */
    fun <V: Visitor> accept(visitor: V): V

    /**
     * There is one visit overload per implementation of this sealed interface.
     */
    interface Visitor {
        fun visit(tokens: ParsedFreeListTokens)
        fun visit(tokens: ParsedContactTokens)
    }
}
