/*
 * Builds a ColumnType from a column's JSON map by switching on its "type" string and, for some
 * types, reading "systemColumnType", "symbol", "options" or "autoNumberFormat". The isReportColumn
 * flag stops report columns from becoming auto-number or symbol columns. Any unrecognised type
 * falls back to a TextNumberColumn.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.util.ensureStringValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureArrayValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureMapValue
import com.cytefen.mobileshared.sheetengine.util.findAndEnsureStringValue
import com.cytefen.mobileshared.sheetengine.util.getAndEnsureStringValue

fun ColumnType.Companion.createFromJsonObject(map: Map<*, *>, isReportColumn: Boolean): ColumnType {
    val type = map.getAndEnsureStringValue("type")
    val systemColumnType = map.findAndEnsureStringValue("systemColumnType")
    return when (type) {
        "TEXT_NUMBER" -> {
            // Report columns are always plain text/number columns, even when the JSON marks them
            // as AUTO_NUMBER.
            if (isReportColumn) {
                TextNumberColumn()
            } else {
                when (systemColumnType) {
                    "AUTO_NUMBER" -> {
                        val jsonAutoNumberFormat = map.findAndEnsureMapValue("autoNumberFormat")
                        // An AUTO_NUMBER column whose JSON has no autoNumberFormat map becomes an
                        // ordinary TextNumberColumn.
                        if (jsonAutoNumberFormat != null) {
                            AutoNumberColumn(AutoNumber.createFromJsonObject(jsonAutoNumberFormat))
                        } else {
                            TextNumberColumn()
                        }
                    }
                    else -> TextNumberColumn()
                }
            }
        }
        "ABSTRACT_DATETIME" -> ProjectDateColumn()
        "DATE" -> DateColumn()
        "DATETIME" -> {
            // Any systemColumnType other than CREATED_DATE or MODIFIED_DATE gives a user-editable
            // DateTimeColumn.
            when (systemColumnType) {
                "CREATED_DATE" -> CreatedDateColumn()
                "MODIFIED_DATE" -> ModifiedDateColumn()
                else -> DateTimeColumn()
            }
        }
        "DURATION" -> ProjectDurationColumn()
        "PREDECESSOR" -> ProjectPredecessorsColumn()

        "CONTACT_LIST" -> {
            when (systemColumnType) {
                "CREATED_BY" -> CreatedByColumn()
                "MODIFIED_BY" -> ModifiedByColumn()
                else -> {
                    // Contact columns that are not CREATED_BY or MODIFIED_BY take their options
                    // from the same map and are single-select.
                    val options = ContactListOptions.createFromJsonObject(map)
                    ContactListColumn(options, false)
                }
            }
        }
        "MULTI_CONTACT_LIST" -> {
            val options = ContactListOptions.createFromJsonObject(map)
            ContactListColumn(options, true)
        }
        "CHECKBOX" -> {
            // A symbol other than FLAG or STAR, including an absent one, gives a plain checkbox.
            val symbol = map.findAndEnsureStringValue("symbol")
            when (symbol) {
                "FLAG" -> BooleanColumn(BooleanCellType.FLAG)
                "STAR" -> BooleanColumn(BooleanCellType.STAR)
                else -> BooleanColumn(BooleanCellType.CHECKBOX)
            }
        }
        "PICKLIST" -> {
            // Null and non-string entries in "options" are dropped, and an absent array gives an
            // empty list.
            val values = map.findAndEnsureArrayValue("options")?.mapNotNull { it?.ensureStringValue() } ?: emptyList()
            val symbolStr = map.findAndEnsureStringValue("symbol")
            if (symbolStr != null && !isReportColumn) {
                val symbol = SymbolCellType.typeFromString(symbolStr)
                // A symbol column needs a recognised symbol whose display-value list has exactly
                // as many entries as the JSON options. For example, if the symbol has three
                // display values but four options are listed, the result is a FreeListColumn of
                // those four values.
                if (symbol != null && values.size == SymbolCellType.symbolToDisplayValuesMap[symbol]?.size) {
                    SymbolColumn(symbol, values)
                } else {
                    FreeListColumn(values)
                }
            } else {
                FreeListColumn(values)
            }
        }
        "MULTI_PICKLIST" -> {
            // Multi-select picklists ignore any symbol and are always multi-select free lists.
            val values = map.findAndEnsureArrayValue("options")?.mapNotNull { it?.ensureStringValue() } ?: emptyList()
            FreeListColumn(values, true)
        }
        else -> TextNumberColumn()
    }
}
