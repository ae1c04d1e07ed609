/*
 * Sealed base for factories that turn either raw input or existing tokens plus free text into
 * parse results.
 */
package com.cytefen.android.widgets.token

internal sealed class TokenViewFactory {
    abstract fun createParsedTokens(input: String, forceTokenization: Boolean): ParsedTokens<out Tokenizable>
    abstract fun createParsedTokens(tokens: List<Tokenizable>, freeText: String): ParsedTokens<out Tokenizable>
}
