/*
 * Maps the one-letter number-format codes to constants, each carrying a string-format ordinal
 * through ServerFormat.StringFormatOrdinalConvertible; any unknown code falls back to UNSPECIFIED,
 * ordinal 0.
 */
package com.cytefen.mobileshared.sheetengine.data.format

enum class NumberFormat(override val stringFormatOrdinal: Int) : ServerFormat.StringFormatOrdinalConvertible {
    UNSPECIFIED(0),
    NUMBER(1),
    CURRENCY(2),
    PERCENT(3);

    companion object {
        /** "n", "c" or "p"; anything else is UNSPECIFIED. */
        fun parse(value: String): NumberFormat = when (value) {
            "n" -> NUMBER
            "c" -> CURRENCY
            "p" -> PERCENT
            else -> UNSPECIFIED
        }
    }
}
