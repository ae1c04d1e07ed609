/*
 * Declares how token lists are parsed, either from raw input text or from existing tokens plus the
 * next raw input.
 */
package com.cytefen.android.tokenizedinput

sealed class TokenViewFactory {
    abstract fun createParsedTokens(rawInput: String, forceTokenization: Boolean): ParsedTokens<out Tokenizable>

    abstract fun createParsedTokens(tokens: List<Tokenizable>, nextRawInputToken: String): ParsedTokens<out Tokenizable>
}
