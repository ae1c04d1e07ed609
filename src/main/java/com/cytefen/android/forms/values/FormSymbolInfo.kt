/*
 * Pairs an option's label with its symbol message so that parseOptionIndex can build a FormSymbol.
 */
package com.cytefen.android.forms.values

import com.cytefen.smsheet.DisplayValue

data class FormSymbolInfo(
        val text: String,
        val symbol: DisplayValue.Message
)
