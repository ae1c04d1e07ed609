package com.cytefen.mobileshared.sheetengine.locale

/**
 * Represents platform locale formatting information.
 *
 * The following locale properties can be configured by the platform to match specific end user preferences:
 *      Formatting numbers and percentages can be different between top level locales.
 *      Currencies formatting can drastically change between countries.
 */
data class LocaleData(
    /**
     * Get decimal separator for numbers.
     */
    val decimalSeparator: String,

    /**
     * Get group separator for large numbers.
     */
    val groupSeparator: String,
    /**
     * Get default currency code.
     */
    val currencyCode: String?,

    /**
     * Get the number of digits in a group (thousands etc) in groupSeparator.
     */
    val groupingSize: Int,

    /**
     * The string to Double converter based on NumberFormat for platform default locale.
     */
    val stringToDoubleConverter: LocaleAwareStringToDoubleConverter
)
