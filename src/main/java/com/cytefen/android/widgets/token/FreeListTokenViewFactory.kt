/*
 * Builds ParsedFreeListTokens either by parsing input against the optional option array or from
 * existing tokens and free text; the second form casts tokens to FreeListToken and does not pass
 * the options.
 */
package com.cytefen.android.widgets.token

internal class FreeListTokenViewFactory
constructor(private val _options: Array<String>?) : TokenViewFactory() {

    public override fun createParsedTokens(input: String, forceTokenization: Boolean): ParsedTokens<out Tokenizable> {
        return ParsedFreeListTokens(input, forceTokenization, _options)
    }

    @Suppress("UNCHECKED_CAST")
    override fun createParsedTokens(tokens: List<Tokenizable>, freeText: String): ParsedTokens<out Tokenizable> {
        return ParsedFreeListTokens(tokens as List<FreeListToken>, freeText)
    }
}
