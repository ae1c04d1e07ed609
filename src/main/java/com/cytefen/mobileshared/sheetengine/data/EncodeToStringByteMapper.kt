package com.cytefen.mobileshared.sheetengine.data

/**
 * Maps an encoded byte to its text: 0 becomes empty, any other value is shifted down by one.
 */
internal object EncodeToStringByteMapper : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence {
        // For example, 5 becomes "4"; -128 wraps to 127 through toByte.
        return if (value == 0.toByte()) "" else ((value - 1).toByte().toString())
    }
}
