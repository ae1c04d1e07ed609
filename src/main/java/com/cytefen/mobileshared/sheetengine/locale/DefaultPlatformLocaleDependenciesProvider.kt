/*
 * Supplies number symbols and a number format for the JVM's default locale, creating a new
 * instance on every read.
 */
package com.cytefen.mobileshared.sheetengine.locale

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class DefaultPlatformLocaleDependenciesProvider : PlatformLocaleDependenciesProvider {
    override val decimalFormatSymbols: DecimalFormatSymbols
        get() {
            return DecimalFormatSymbols()
        }

    override val decimalFormat: DecimalFormat
        get() {
            return DecimalFormat()
        }
}
