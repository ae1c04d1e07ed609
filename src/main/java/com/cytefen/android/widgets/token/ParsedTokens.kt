/*
 * Common shape of a parse result, a token list plus leftover free text, dispatched by concrete
 * type through a two-method visitor.
 */
package com.cytefen.android.widgets.token

internal interface ParsedTokens<T : Tokenizable?> {
    val freetext: String?
    val tokens: List<T>

    fun <V : Visitor> accept(visitor: V): V

    interface Visitor {
        fun visit(parsedContactTokens: ParsedContactTokens?)
        fun visit(parsedFreeListTokens: ParsedFreeListTokens?)
    }
}
