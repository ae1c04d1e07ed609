/*
 * Holds the tables of available format choices: font families, sizes, bold, italic, underline and
 * strikethrough flags, alignments, colors, currencies, precisions, grouping, number display types
 * and wrap. It also holds an IntArray with one default value per Format field. The companion keeps
 * one shared default set, first filled from BuiltInFormatDefinitions. Each replacement of that
 * default set goes through a setter that tells Format the definitions changed.
 */
package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.format.BuiltInFormatDefinitions
import com.cytefen.mobileshared.sheetengine.data.format.Color
import com.cytefen.mobileshared.sheetengine.data.format.Currency
import com.cytefen.mobileshared.sheetengine.data.format.FontFamily
import com.cytefen.mobileshared.sheetengine.data.format.HorizontalAlign
import com.cytefen.mobileshared.sheetengine.data.format.NumberFormat
import com.cytefen.mobileshared.sheetengine.data.format.VerticalAlign

/** Stores the format definitions */
class FormatDefinitions {

    /**
     * One slot per Format.Field entry, so adding a field to that enum grows this array.
     */
    var format: IntArray = IntArray(Format.Field.values().size)
    var fontFamilies: List<FontFamily> = listOf()
    var fontSizes: List<Int> = listOf()
    /**
     * Fixed two-entry flag table; the style and wrap tables below keep the same size.
     */
    var bold: BooleanArray = BooleanArray(2)
    var italic: BooleanArray = BooleanArray(2)
    var underline: BooleanArray = BooleanArray(2)
    var strikethrough: BooleanArray = BooleanArray(2)
    var horizontalAligns: Array<HorizontalAlign> = Array<HorizontalAlign>(4) { HorizontalAlign.UNSPECIFIED }
    var verticalAligns: Array<VerticalAlign> = Array<VerticalAlign>(4) { VerticalAlign.UNSPECIFIED }
    var colors: List<Color> = listOf()

    var currencies: List<Currency> = listOf()
    var precisions: List<Int> = listOf()
    var showGrouping: BooleanArray = BooleanArray(2)
    var numberFormats: Array<NumberFormat> = Array(4) { NumberFormat.UNSPECIFIED }

    var wrap: BooleanArray = BooleanArray(2)

    companion object {
        // Only the exact lowercase "on" gives true, so "On", "true" or an empty string all give
        // false.
        fun parseBool(value: String) = value  == "on"

        internal var defaultDefinitions: FormatDefinitions = createBuiltInDefinitions()
            set(value) {
                field = value
                // Runs after the assignment, so anything Format does in response already reads the
                // new definitions.
                Format.notifyFormatDefinitionsChange()
            }

        // Builds a fresh holder and copies each table reference from BuiltInFormatDefinitions; it
        // does not notify Format.
        internal fun createBuiltInDefinitions(): FormatDefinitions {
            val builtInDefinitions = FormatDefinitions()
            builtInDefinitions.format = BuiltInFormatDefinitions.format
            builtInDefinitions.fontFamilies = BuiltInFormatDefinitions.fontFamily
            builtInDefinitions.fontSizes = BuiltInFormatDefinitions.fontSizes
            builtInDefinitions.bold = BuiltInFormatDefinitions.booleanArray
            builtInDefinitions.italic = BuiltInFormatDefinitions.booleanArray
            builtInDefinitions.underline = BuiltInFormatDefinitions.booleanArray
            builtInDefinitions.strikethrough = BuiltInFormatDefinitions.booleanArray
            builtInDefinitions.horizontalAligns = BuiltInFormatDefinitions.horizontalAligns
            builtInDefinitions.verticalAligns = BuiltInFormatDefinitions.verticalAligns
            builtInDefinitions.colors = BuiltInFormatDefinitions.colors

            builtInDefinitions.currencies = BuiltInFormatDefinitions.currencies
            builtInDefinitions.precisions = BuiltInFormatDefinitions.precisions
            builtInDefinitions.showGrouping = BuiltInFormatDefinitions.booleanArray
            builtInDefinitions.numberFormats = BuiltInFormatDefinitions.numberFormats

            builtInDefinitions.wrap = BuiltInFormatDefinitions.booleanArray

            return builtInDefinitions
        }
    }
}
