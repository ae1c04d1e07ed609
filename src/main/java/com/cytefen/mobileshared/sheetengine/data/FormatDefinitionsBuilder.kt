package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.format.Color
import com.cytefen.mobileshared.sheetengine.data.format.Currency
import com.cytefen.mobileshared.sheetengine.data.format.FontFamily
import com.cytefen.mobileshared.sheetengine.data.format.HorizontalAlign
import com.cytefen.mobileshared.sheetengine.data.format.NumberFormat
import com.cytefen.mobileshared.sheetengine.data.format.VerticalAlign

/** Used to incrementally build a FormatDefinitions object */
internal class FormatDefinitionsBuilder {
    /**
     * Fixed-size arrays are filled in place on this object. The lists below are collected
     * separately and attached only in save().
     */
    var definitions: FormatDefinitions = FormatDefinitions()
    val fontFamilies: MutableList<FontFamily> = mutableListOf()
    val fontSizes: MutableList<Int> = mutableListOf()
    var boldCount = 0
    var italicCount = 0
    var underlineCount = 0
    var strikethroughCount = 0
    var horizontalAlignCount = 0
    var verticalAlignCount = 0
    val colors: MutableList<Color> = mutableListOf()

    val currencies: MutableList<Currency> = mutableListOf()
    val precisions: MutableList<Int> = mutableListOf()
    var showGroupingCount = 0
    var numberFormatCount = 0

    // Count of wrap values added so far
    var wrapCount = 0

    /**
     * Add the sequence of the Ints that make up the default format.  It may include fewer
     * values than the number of Format.Fields items since not every new field type will
     * be in every existing default format.
     */
    fun setDefaultFormat(formatString: String) {
        // Sized by Format.Field.fieldCount. Fields missing from the string stay 0, values past the
        // end are ignored, and non-numeric entries become 0. With four fields, "3,x,5" gives [3,
        // 0, 5, 0].
        val format = IntArray(Format.Field.fieldCount)
        val values = formatString.split(",")
        values.forEachIndexed { i, value ->
            if (i < format.size) {
                format[i] = value.toIntOrNull() ?: 0
            }
        }
        definitions.format = format
    }

    fun addFont(name: String, isSansSerif: Boolean) {
        // The first argument is the list size before adding, so the n-th font added (from 0) gets
        // n, matching its position in fontFamilies.
        fontFamilies.add(FontFamily(fontFamilies.size, name, isSansSerif))
    }

    fun addFontSize(size: Int) {
        fontSizes.add(size)
    }

    /** Add a value for the bold format; "on" sets it */
    fun addBold(value: String) {
        // The count is the next slot to fill. Once it reaches the array size, further calls are
        // no-ops, so only the first values in call order are kept.
        if (boldCount == definitions.bold.size) return // ignore extra items
        definitions.bold[boldCount] = FormatDefinitions.parseBool(value)
        ++boldCount
    }

    /** Add a value for the italic format; "on" sets it */
    fun addItalic(value: String) {
        if (italicCount == definitions.italic.size) return // ignore extra items
        definitions.italic[italicCount] = FormatDefinitions.parseBool(value)
        ++italicCount
    }

    /** Add a value for the underline format; "on" sets it */
    fun addUnderline(value: String) {
        if (underlineCount == definitions.underline.size) return // ignore extra items
        definitions.underline[underlineCount] = FormatDefinitions.parseBool(value)
        ++underlineCount
    }

    /** Add a value for the strikethrough format; "on" sets it */
    fun addStrikethrough(value: String) {
        if (strikethroughCount == definitions.strikethrough.size) return // ignore extra items
        definitions.strikethrough[strikethroughCount] = FormatDefinitions.parseBool(value)
        ++strikethroughCount
    }

    /** Add a "l", "c", or "r" value for the horizontal alignment format */
    fun addHorizontalAlign(value: String) {
        if (horizontalAlignCount == definitions.horizontalAligns.size) return // ignore extra items
        definitions.horizontalAligns[horizontalAlignCount] = HorizontalAlign.parse(value)
        ++horizontalAlignCount
    }

    /** Add a "t", "m", or "b" value for the vertical alignment format */
    fun addVerticalAlign(value: String) {
        if (verticalAlignCount == definitions.verticalAligns.size) return // ignore extra items
        definitions.verticalAligns[verticalAlignCount] = VerticalAlign.parse(value)
        ++verticalAlignCount
    }

    /** Add a Color value to be used as the color of a textColor background color format */
    fun addColor(value: String) {
        colors.add(Color.parse(value))
    }

    fun addCurrency(code: String, symbol: String) {
        currencies.add(Currency(code, symbol))
    }

    fun addDecimalCount(value: Int) {
        precisions.add(value)
    }

    /** Add a value for the thousands separator format; "on" sets it */
    fun addThousandsSeparator(value: String) {
        if (showGroupingCount == definitions.showGrouping.size) return // ignore extra items
        definitions.showGrouping[showGroupingCount] = FormatDefinitions.parseBool(value)
        ++showGroupingCount
    }

    /** Add a "n", "c", "p". or "s" value for the display type number format */
    fun addNumberFormat(value: String) {
        if (numberFormatCount == definitions.numberFormats.size) return // ignore extra items
        definitions.numberFormats[numberFormatCount] = NumberFormat.parse(value)
        ++numberFormatCount
    }

    /** Add a value for the text wrap (multiline) format; "on" sets it */
    fun addTextWrap(value: String) {
        if (wrapCount == definitions.wrap.size) return // ignore extra items
        definitions.wrap[wrapCount] = FormatDefinitions.parseBool(value)
        ++wrapCount
    }

    /**
     * The builder's mutable lists are assigned by reference. Anything added to them after save()
     * also appears in the saved definitions.
     */
    fun save() {
        definitions.fontFamilies = fontFamilies
        definitions.fontSizes = fontSizes
        definitions.colors = colors
        definitions.currencies = currencies
        definitions.precisions = precisions
        // This goes last so that the change notification fires only after every list is attached.
        FormatDefinitions.defaultDefinitions = definitions
    }

}
