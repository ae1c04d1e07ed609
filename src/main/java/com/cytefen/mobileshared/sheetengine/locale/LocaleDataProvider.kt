package com.cytefen.mobileshared.sheetengine.locale

/**
 * Provides platform specific locale information.
 *
 */
class LocaleDataProvider internal constructor() {
    /**
     * Get locale data from the platform using predefined number format.
     */
    fun getPlatformLocaleData(): LocaleData {
        // Retrieves the required properties from the platform. DecimalFormat should be in sync with DecimalFormatSymbols.
        // It has to be used in the converter to preserve the same parsing rules.
        val decimalFormatSymbols = platformLocaleDependenciesProvider.decimalFormatSymbols
        // The same DecimalFormat gives the grouping size and backs the converter, so group
        // validation and final parsing follow one set of rules.
        val decimalFormat = platformLocaleDependenciesProvider.decimalFormat
        return LocaleData(
            decimalSeparator = decimalFormatSymbols.decimalSeparator.toString(),
            currencyCode = decimalFormatSymbols.currency.currencyCode,
            groupSeparator = decimalFormatSymbols.groupingSeparator.toString(),
            groupingSize = decimalFormat.groupingSize,
            stringToDoubleConverter = StringToDoubleConverter(decimalFormat)
        )
    }

    /**
     * Replacing the provider affects only LocaleData built after the change; existing LocaleInfo
     * instances keep the data they already read.
     */
    companion object {

        /**
         * Source of the platform number format and symbols; can be replaced to customize localization.
         */
        @JvmField
        var platformLocaleDependenciesProvider: PlatformLocaleDependenciesProvider = DefaultPlatformLocaleDependenciesProvider()
    }
}
