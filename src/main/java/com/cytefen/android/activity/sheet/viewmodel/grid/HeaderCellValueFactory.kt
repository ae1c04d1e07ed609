/*
 * Builds the display text for group header cells in a sheet grid from a DisplayValue.
 * generateMixedValue picks a builder by the cell's group header type. Six of the seven supported
 * types fill the shared two-argument format resource with a label (the group-by name or a
 * localized aggregation type) and a value. Fixed labels such as blank, total and multiple contacts
 * come from getLocalizedString, which caches resource strings by ID in localizedStringCache for
 * the life of the factory. Unknown header types or aggregation codes raise
 * IllegalArgumentException.
 */
package com.cytefen.android.activity.sheet.viewmodel.grid

import android.content.res.Resources
import com.cytefen.android.R
import com.cytefen.android.ux.symbols.SymbolMap
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.DisplayValue

class HeaderCellValueFactory(val resources: Resources) {

    /**
     * Maps a string resource ID to its resolved text. It is filled lazily by getLocalizedString
     * and never cleared, so each string keeps the value from its first lookup.
     */
    var localizedStringCache: HashMap<Int, String> = HashMap()

    /**
     * Total yields the plain localized total label with no formatting. Every other listed type
     * yields a formatted label-value pair, and any unlisted type throws.
     */
    fun generateMixedValue(displayValue: DisplayValue): Any {
        return when (displayValue.groupHeaderCellType) {
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeTotal -> getLocalizedString(R.string.group_header_cell_type_total)
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeMultiContact -> generateMultipleContactsValue(displayValue)
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeSummary -> generateSummaryValue(displayValue)
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeGroupByName -> generateNameValue(displayValue)
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeGroupBySymbol -> generateSymbolValue(displayValue)
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeGroupByBlank -> generateBlankValue(displayValue)
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeSummaryBlank -> generateSummaryBlankValue(displayValue)
            else -> throw IllegalArgumentException("Unknwon group header type")
        }
    }

    /**
     * Only Total, GroupByBlank and SummaryBlank have a copy value, and all three return the
     * localized blank label; any other type throws.
     */
    fun getCopyValue(displayValue: DisplayValue): Any {
        return when (displayValue.groupHeaderCellType) {
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeTotal,
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeGroupByBlank,
            DisplayValue.GroupHeaderCellType.GroupHeaderCellTypeSummaryBlank -> getLocalizedString(R.string.group_header_cell_type_blank)
            else -> throw IllegalArgumentException("Unknwon group header type for copy")
        }
    }

    fun generateSummaryValue(displayValue: DisplayValue): String {
        // For example, aggregationType "SUM" and text "42" fill the format with the localized sum
        // label and "42".
        return resources.getString(R.string.group_header_cell_formatted_string, getLocalizedAggregationType(displayValue.aggregationType), displayValue.text)
    }

    fun getLocalizedAggregationType(aggregationType: String): String {
        // Codes must match exactly in uppercase, so "sum" or an empty string reaches the else
        // branch and throws.
        return when (aggregationType) {
            "AVG" -> getLocalizedString(R.string.aggregation_type_avg)
            "MAX" -> getLocalizedString(R.string.aggregation_type_max)
            "MIN" -> getLocalizedString(R.string.aggregation_type_min)
            "SUM" -> getLocalizedString(R.string.aggregation_type_sum)
            "LAST" -> getLocalizedString(R.string.aggregation_type_last)
            "COUNT" -> getLocalizedString(R.string.aggregation_type_count)
            "FIRST" -> getLocalizedString(R.string.aggregation_type_first)
            else -> throw IllegalArgumentException("Unknwon aggregation type")
        }
    }

    fun generateNameValue(displayValue: DisplayValue): String {
        val nameValue = getSimpleNameValue(displayValue)
        return resources.getString(R.string.group_header_cell_formatted_string, displayValue.groupByName, nameValue)
    }

    fun getSimpleNameValue(displayValue: DisplayValue): String {
        // For contact values only the first contact's name is used. A null contacts array, a null
        // first element, or null text for other types throws NullPointerException, and an empty
        // array throws an index exception.
        return if (displayValue.type == DisplayValue.Type.Contacts) {
            displayValue.contacts!![0]!!.displayName
        } else {
            displayValue.text!!
        }
    }

    fun generateSymbolValue(displayValue: DisplayValue): String {
        val symbolText = getSymbolValueText(displayValue)
        return resources.getString(R.string.group_header_cell_formatted_string, displayValue.groupByName, symbolText)
    }

    fun getSymbolValueText(displayValue: DisplayValue): String? {
        // With no message the raw text is shown, which may be null. Otherwise the symbol's text
        // from SymbolMap replaces the cell text.
        return if (displayValue.message == DisplayValue.Message.None) {
            displayValue.text
        } else {
            SymbolMap.getInstance().getSymbolInfo(displayValue.message).text
        }

    }

    fun generateBlankValue(displayValue: DisplayValue): String {
        return resources.getString(R.string.group_header_cell_formatted_string, displayValue.groupByName, getLocalizedString(R.string.group_header_cell_type_blank))
    }

    fun generateSummaryBlankValue(displayValue: DisplayValue): String {

        return resources.getString(R.string.group_header_cell_formatted_string, getLocalizedAggregationType(displayValue.aggregationType), getLocalizedString(R.string.group_header_cell_type_blank))
    }

    fun generateMultipleContactsValue(displayValue: DisplayValue): String {
        return resources.getString(R.string.group_header_cell_formatted_string, displayValue.groupByName, getLocalizedString(R.string.group_header_cell_type_multicontacts))
    }

    // Resource strings are looked up once and then served from the cache
    fun getLocalizedString(stringId: Int): String {
        // The lookup runs only on a cache miss, so the non-null assertion below always finds an
        // entry.
        if (!localizedStringCache.containsKey(stringId)) {
            localizedStringCache[stringId] = resources.getString(stringId)
        }

        return localizedStringCache[stringId]!!
    }

}
