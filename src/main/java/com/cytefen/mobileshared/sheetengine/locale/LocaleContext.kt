package com.cytefen.mobileshared.sheetengine.locale

import com.cytefen.mobileshared.sheetengine.data.format.CurrencyInfo

/**
 * The definition for provider for locale specific properties of the number/currency format.
 */
class LocaleContext internal constructor(localeDefaults: LocaleInfo.LocaleDefaults) {
    /** Returns the default currency - currency setup by locale. */
    val defaultCurrency: CurrencyInfo
    val decimalSeparator: String
    val groupSeparator: String
    val groupingSize: Int
    val listSeparator: String

    /**
     * The string to Double converter based on NumberFormat for locale used to create LocaleContext.
     */
    val stringToDoubleConverter: LocaleAwareStringToDoubleConverter

    /**
     * Creates the locale context from the given locale defaults.
     */
    init {
        // Falls back to USD when the platform reports no currency code.
        defaultCurrency = CurrencyInfo.getCurrencyForCode(localeDefaults.localeData.currencyCode ?: "USD")
        decimalSeparator = localeDefaults.localeData.decimalSeparator
        groupSeparator = localeDefaults.localeData.groupSeparator
        // A zero grouping size falls back to 3, so the group checks in NumberParser always expect
        // non-empty groups.
        groupingSize = if (localeDefaults.localeData.groupingSize != 0) localeDefaults.localeData.groupingSize else 3
        stringToDoubleConverter = localeDefaults.localeData.stringToDoubleConverter
        // A comma decimal separator cannot also separate list items, so those locales list with a
        // semicolon, e.g. "1,5; 2,5"; dot locales use a comma.
        listSeparator = when (decimalSeparator) {
            "," -> ";"
            "." -> ","
            else -> ","
        }
    }
}
