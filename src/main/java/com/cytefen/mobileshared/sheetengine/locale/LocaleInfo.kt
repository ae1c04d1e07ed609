package com.cytefen.mobileshared.sheetengine.locale

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.format.CurrencyInfo
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Provider for locale specific properties of the number/currency formatters.
 * Should be constructed using the companion factory.
 */
class LocaleInfo private constructor(localeDefaults: LocaleDefaults) {
    /**
     * Creates a language info using the default locale from the platform
     */
    constructor() : this(localeDefaults)

    /** Returns the number parser based on the current locale info. */
    val numberParser: NumberParser by lazy { NumberParser(this) }

    /**
     * Built once per instance from the defaults given to the constructor.
     */
    val context: LocaleContext = LocaleContext(localeDefaults)

    /** Returns the default currency - currency setup by locale. */
    val defaultCurrency: CurrencyInfo = context.defaultCurrency

    /**
     * Creates a formatted string from a multi-string.
     */
    fun formatMultiString(value: CellValue.MultiStringValue) =
        value.values.joinToString(separator = "${context.listSeparator} ") { string ->
            if (string.contains(context.listSeparator, ignoreCase = true)) "\"$string\"" else string
        }

    fun parseNumber(string: String): NumberParser.ParsedNumber? {
        return numberParser.parse(string)
    }

    private val localeGeneration = localeDefaults.generation

    /**
     * Obsolete once the shared generation counter has moved past the generation this instance's
     * defaults were read at.
     */
    fun isObsolete(): Boolean {
        return generation.get() > localeGeneration
    }

    /**
     * The default reads the platform when the defaults are created, so generation and data are
     * captured together.
     */
    data class LocaleDefaults(
        val generation: Int,
        val localeData: LocaleData = LocaleDataProvider().getPlatformLocaleData()
    )

    companion object {
        val generation = AtomicInteger(0)

        /**
         * Declared before currentInfo because constructing currentInfo reads localeDefaults, which
         * uses this cache.
         */
        private var cachedDefaults: LocaleDefaults? = LocaleDefaults(generation.get())

        private val localInfoLock = ReentrantLock()
        private var currentInfo: LocaleInfo = LocaleInfo()

        val localeInfo: LocaleInfo
            get() {
                // Checked again under the lock so that concurrent callers replace the instance
                // only once per generation change.
                if (currentInfo.isObsolete()) {
                    localInfoLock.withLock {
                        if (currentInfo.isObsolete()) {
                            currentInfo = LocaleInfo()
                        }
                    }
                }
                return currentInfo
            }

        val localeDefaults: LocaleDefaults
            get() {
                if (cachedDefaults == null || cachedDefaults!!.generation < generation.get()) {
                    cachedDefaults = LocaleDefaults(generation = generation.get())
                }
                return cachedDefaults!!
            }
    }
}
