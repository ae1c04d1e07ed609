/*
 * Turns cell values into edit, display and interchange strings, and parses typed text into a
 * number plus an inferred Format. Locale-dependent work goes to LocaleInfo.localeInfo, and number
 * rendering goes to CellValueFormatter. Contact values go through createExternalFormat with the
 * DISPLAY or INTERCHANGE type. The class keeps no state, so one shared instance serves every
 * caller.
 */
package com.cytefen.mobileshared.sheetengine.data.format

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.ContactExternalFormatType
import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.data.createExternalFormat
import com.cytefen.mobileshared.sheetengine.locale.LocaleInfo

class Formatter {
    companion object {
        val shared = Formatter()
    }

    fun toEditString(booleanValue: CellValue.BooleanValue): String {
        return if (booleanValue.boolean) "true" else "false"
    }

    fun toString(multiStringValue: CellValue.MultiStringValue): String {
        return LocaleInfo.localeInfo.formatMultiString(multiStringValue)
    }

    fun toString(value: Double, format: Format?): String {
        // formatDouble is a nullable function, so it must be assigned before this is called or the
        // !! throws. A null format is rendered with Format.blankFormat.
        return CellValueFormatter.formatDouble!!(
            value,
            (format ?: Format.blankFormat).encodeToString()
        )
    }

    fun toExternalFormatDisplay(contactValue: CellValue.ContactValue): String {
        return contactValue.contact.createExternalFormat(ContactExternalFormatType.DISPLAY)
    }

    fun toExternalFormatDisplay(multiContactValue: CellValue.MultiContactValue): String {
        return multiContactValue.contacts.createExternalFormat(ContactExternalFormatType.DISPLAY)
    }

    fun toExternalFormatDisplay(multiStringValue: CellValue.MultiStringValue): String {
        return LocaleInfo.localeInfo.formatMultiString(multiStringValue)
    }

    fun toExternalFormatInterchange(contactValue: CellValue.ContactValue): String {
        return contactValue.contact.createExternalFormat(ContactExternalFormatType.INTERCHANGE)
    }

    fun toExternalFormatInterchange(multiContactValue: CellValue.MultiContactValue): String {
        return multiContactValue.contacts.createExternalFormat(ContactExternalFormatType.INTERCHANGE)
    }

    fun toExternalFormatInterchange(multiStringValue: CellValue.MultiStringValue): String {
        // Interchange output joins the raw values with newlines, while display output goes through
        // the locale's multi-string formatting.
        return multiStringValue.values.joinToString(separator = "\n")
    }

    /**
     * Returns null when the locale cannot parse the text. A non-blank currency takes priority over
     * the percent flag: "$5" gives CURRENCY with grouping, "50%" gives PERCENT, and "5" keeps the
     * Format defaults.
     */
    fun parseNumber(string: String): ParsedNumber? {
        val parsedNumber = LocaleInfo.localeInfo.parseNumber(string)
                ?: return null

        val currency = parsedNumber.currency
        val format = Format().apply {
            if (currency.isNullOrBlank()) {
                if (parsedNumber.isPercentage) {
                    numberFormat = NumberFormat.PERCENT
                }
            } else {
                numberFormat = NumberFormat.CURRENCY
                this.currency = currency
                showGrouping = true // currency values are always shown with grouping
            }
        }

        return ParsedNumber(parsedNumber.value, format)
    }

    /**
     * Holds the parsed value unchanged together with the Format inferred for it.
     */
    data class ParsedNumber(val value: Double, val format: Format)
}
