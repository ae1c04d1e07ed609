package com.cytefen.mobileshared.sheetengine.locale

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/**
 * Supplies the platform number format and symbols.
 */
interface PlatformLocaleDependenciesProvider {
    /**
     * Both should describe the same locale, because LocaleDataProvider combines values from each.
     */
    val decimalFormatSymbols: DecimalFormatSymbols
    val decimalFormat: DecimalFormat
}
