/*
 * Token view factory that produces ParsedFreeListTokens: parsing raw input uses its option array,
 * while rebuilding from existing tokens does not.
 */
package com.cytefen.android.tokenizedinput

class FreeListTokenViewFactory(val _options: Array<String>) : TokenViewFactory() {

    override fun createParsedTokens(input: String, forceTokenization: Boolean): ParsedTokens<out Tokenizable> {
        return ParsedFreeListTokens(input, forceTokenization, _options)
    }

    override fun createParsedTokens(tokens: List<Tokenizable>, freeText: String): ParsedTokens<out Tokenizable> {
        val freeListTokens = tokens.filterIsInstance<FreeListToken>()
        // Throws IllegalStateException when the list holds any token that is not a FreeListToken.
        check(tokens == freeListTokens)

        return ParsedFreeListTokens(freeListTokens, freeText)
    }
}
