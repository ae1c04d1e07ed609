@file:JvmName("BarcodeUtil")

package com.cytefen.android.util

import com.google.android.gms.vision.barcode.Barcode

/**
 * Get the value of the Barcode.  If the Barcode is numerical, prefix the value
 * with a ' so it will be treated as text
 */
val Barcode.stringValue: String
    // We should only worry if the barcode is numerical and should be prefixed with a '
    get() = if (Regex("^\\d+$").matches(rawValue)) "'$rawValue" else rawValue
