/*
 * Converts text to a Double with a supplied DecimalFormat, returning null when parsing fails.
 */
package com.cytefen.mobileshared.sheetengine.locale

import java.text.DecimalFormat
import java.text.ParseException

class StringToDoubleConverter(private val decimalFormat: DecimalFormat) : LocaleAwareStringToDoubleConverter {
    override fun toDouble(string: String): Double? =
        try {
            // Parsing stops at the first character it cannot read, so "12x" yields 12.0.
            decimalFormat.parse(string)?.toDouble()
        } catch (e: ParseException) {
            null
        }
}
