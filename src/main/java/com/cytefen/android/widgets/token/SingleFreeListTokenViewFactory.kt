/*
 * Builds free-list parse results without tokenizing: raw input stays entirely free text whatever
 * forceTokenization says, while supplied tokens are cast to FreeListToken and paired with the
 * given free text.
 */
package com.cytefen.android.widgets.token

internal class SingleFreeListTokenViewFactory(_options: Array<String>?) : TokenViewFactory() {
    override fun createParsedTokens(input: String, forceTokenization: Boolean): ParsedTokens<out Tokenizable> {
        return ParsedFreeListTokens(emptyList(), input)
    }

    override fun createParsedTokens(
        tokens: List<Tokenizable>,
        freeText: String
    ): ParsedTokens<out Tokenizable> {
        return ParsedFreeListTokens(tokens as List<FreeListToken>, freeText)
    }
}
