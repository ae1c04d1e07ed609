package com.cytefen.mobileshared.sheetengine.data.format

/**
 * Namespace only; it holds no state.
 */
object ServerFormat {
    /** Implemented by values that map to an ordinal in the server's string format. */
    interface StringFormatOrdinalConvertible {
        val stringFormatOrdinal: Int
    }
}
