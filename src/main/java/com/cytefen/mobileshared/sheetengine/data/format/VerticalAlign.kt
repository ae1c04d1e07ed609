package com.cytefen.mobileshared.sheetengine.data.format

enum class VerticalAlign(override val stringFormatOrdinal: Int) : ServerFormat.StringFormatOrdinalConvertible {
    UNSPECIFIED(0),
    TOP(1),
    MIDDLE(2),
    BOTTOM(3);

    companion object {
        /** The constants in ordinal order. */
        val allValues: Array<VerticalAlign> = values()

        /** "t", "m" or "b"; anything else is UNSPECIFIED. */
        fun parse(value: String): VerticalAlign = when (value) {
            "t" -> TOP
            "m" -> MIDDLE
            "b" -> BOTTOM
            else -> UNSPECIFIED
        }
    }
}
