/*
 * Token view factory that parses input, or rebuilds a token list, into ParsedContactTokens and
 * passes its small-image flag through.
 */
package com.cytefen.android.tokenizedinput

class ContactTokenViewFactory(val _useSmallImage: Boolean) : TokenViewFactory() {

    override fun createParsedTokens(input: String, forceTokenization: Boolean): ParsedTokens<out Tokenizable> {
        return ParsedContactTokens(input, forceTokenization, _useSmallImage)
    }

    override fun createParsedTokens(tokens: List<Tokenizable>, freeText: String): ParsedTokens<out Tokenizable> {
        val contactTokens = tokens.filterIsInstance<ContactToken>()
        // Fails with IllegalStateException if any token is not a ContactToken.
        check(tokens == contactTokens)

        return ParsedContactTokens(contactTokens, freeText, _useSmallImage)
    }
}
