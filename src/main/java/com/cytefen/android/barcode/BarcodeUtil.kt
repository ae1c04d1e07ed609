@file:JvmName("BarcodeUtil")

package com.cytefen.android.barcode

import com.google.android.gms.vision.barcode.Barcode

// A raw value made only of digits gets a leading `'` so that it is
// kept as text rather than read as a number.
fun Barcode.getStringValue(): String {
    // The whole value must be digits. "0123" becomes "'0123", while "A12" is returned unchanged.
    val stringIntPattern = Regex("^\\d+$")
    val result = when {
        stringIntPattern.matches(this.rawValue) -> "'" + this.rawValue
        else -> this.rawValue
    }
    return result
}
