/*
 * Pairs display text with a DisplayValue.Message symbol, so a symbol dropdown choice can become a
 * FormSymbol. Equality depends on both values.
 */
package com.cytefen.android.activity.form

import com.cytefen.smsheet.DisplayValue

class FormSymbolInfo(
        val text: String,
        val symbol: DisplayValue.Message
) {
    /**
     * Two instances are equal when text and symbol both match, and hashCode mixes the same two
     * fields.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is FormSymbolInfo && text == other.text && symbol == other.symbol)
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + symbol.hashCode()
        return result
    }

    override fun toString(): String {
        return "FormSymbolInfo(text=$text, symbol=$symbol)"
    }
}
