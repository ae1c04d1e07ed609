package com.cytefen.mobileshared.sheetengine.data.format

enum class HorizontalAlign(override val stringFormatOrdinal: Int) : ServerFormat.StringFormatOrdinalConvertible {
    UNSPECIFIED(0),
    LEFT(1),
    CENTER(2),
    RIGHT(3);

    companion object {
        /** The constants in ordinal order. */
        val allValues: Array<HorizontalAlign> = values()

        /** "l", "c" or "r"; anything else is UNSPECIFIED. */
        fun parse(value: String): HorizontalAlign = when (value) {
            "l" -> LEFT
            "c" -> CENTER
            "r" -> RIGHT
            else -> UNSPECIFIED
        }
    }
}
