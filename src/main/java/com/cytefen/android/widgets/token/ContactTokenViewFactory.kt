/*
 * Builds ParsedContactTokens either by parsing input text or from existing tokens plus free text,
 * and passes the small-image flag through; the token-list form casts, so every token must be a
 * ContactToken.
 */
package com.cytefen.android.widgets.token

internal class ContactTokenViewFactory
constructor(private val _useSmallImage: Boolean) : TokenViewFactory() {

    public override fun createParsedTokens(input: String, forceTokenization: Boolean): ParsedTokens<out Tokenizable> {
        return ParsedContactTokens(input, forceTokenization, _useSmallImage)
    }

    @Suppress("UNCHECKED_CAST")
    override fun createParsedTokens(tokens: List<Tokenizable>, freeText: String): ParsedTokens<out Tokenizable> {
        return ParsedContactTokens(tokens as List<ContactToken>, freeText, _useSmallImage)
    }
}
