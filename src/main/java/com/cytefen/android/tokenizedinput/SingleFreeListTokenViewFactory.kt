/*
 * Builds free-list parsed tokens for a single-value field. Raw input is never split: all of it
 * becomes free text. A given token list is accepted only when every entry is a FreeListToken.
 */
package com.cytefen.android.tokenizedinput

class SingleFreeListTokenViewFactory(val _options: Array<String>?) : TokenViewFactory() {
    override fun createParsedTokens(input: String, forceTokenization: Boolean): ParsedTokens<Tokenizable> {
        return ParsedFreeListTokens(emptyList(), input)
    }

    override fun createParsedTokens(tokens: List<Tokenizable>, freeText: String): ParsedTokens<Tokenizable> {
        val freeListTokens = mutableListOf<Tokenizable>()
        tokens.forEach {
            when (it) {
                is FreeListToken -> freeListTokens.add(it)
                else -> {}
            }
        }
        // If any token was of another type, the filtered list differs from the input and check
        // throws IllegalStateException. This makes the cast below hold.
        check(tokens == freeListTokens)

        @Suppress("UNCHECKED_CAST")
        return ParsedFreeListTokens(freeListTokens as List<FreeListToken>, freeText)
    }
}
