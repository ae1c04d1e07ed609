/*
 * Declares a single conversion from text to a Double, where null is an allowed result.
 */
package com.cytefen.mobileshared.sheetengine.locale

interface LocaleAwareStringToDoubleConverter {
    fun toDouble(string: String): Double?
}
