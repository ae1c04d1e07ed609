/*
 * Tests Format, the cell format read from and written to a comma-separated string with one slot
 * per Format.Field. The tests cover round-tripping, resolving stored indices against built-in
 * tables, layering a cell format over a column format, and which format the sheet shows for blank
 * and filled cells.
 */
package com.cytefen.mobileshared.sheetengine

import com.cytefen.mobileshared.sheetengine.data.Format
import com.cytefen.mobileshared.sheetengine.data.format.Color
import com.cytefen.mobileshared.sheetengine.data.format.HorizontalAlign
import com.cytefen.mobileshared.sheetengine.data.format.NumberFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class FormatRulesTest {

    /** The server's 17-field format string with the given fields set. */
    private fun formatString(vararg fields: Pair<Format.Field, Int>): String =
        Format.Field.values().joinToString(",") { field -> fields.firstOrNull { it.first == field }?.second?.toString() ?: "" }

    @Test
    fun formatStringRoundTripsAndResolvesAgainstTheDefinitions() {
        val text = formatString(Format.Field.BOLD to 1, Format.Field.HORIZONTAL_ALIGN to 3, Format.Field.BACKGROUND_COLOR to 4)
        val format = Format(text)

        // encodeToString returns exactly the parsed text, empty slots included.
        assertEquals(text, format.encodeToString())
        assertTrue(format.bold)
        assertEquals(HorizontalAlign.RIGHT, format.horizontalAlign)
        assertEquals(Color(Color.Flag.REGULAR, 254, 238, 240), format.backgroundColor)
        // Unset fields read the default format: font size index 2 of the built-in sizes is 10.
        assertEquals(10, format.fontSize)
        assertFalse(format.italic)
    }

    @Test
    fun combineKeepsTheTopFieldsAndFillsTheRestFromBelow() {
        val cell = Format(formatString(Format.Field.BOLD to 0))
        val column = Format(formatString(Format.Field.BOLD to 1, Format.Field.FONT_SIZE to 4))

        val combined = Format.combine(cell, column)!!

        // The cell's explicit bold 0 wins over the column's 1. Font size is unset on the cell, so
        // it comes from the column: index 4 resolves to 14.
        assertFalse(combined.bold)
        assertEquals(14, combined.fontSize)
        // When one side is null, combine returns the other side (an equal format). When both are
        // null, it returns null.
        assertEquals(column, Format.combine(null, column))
        assertNull(Format.combine(null, null))
    }

    @Test
    fun settingCurrencyAndNumberFormatStoresTheirTableIndices() {
        val format = Format().apply {
            numberFormat = NumberFormat.CURRENCY
            currency = "EUR"
            showGrouping = true
        }

        // The expected string carries table indices in the CURRENCY, THOUSANDS_SEPARATOR and
        // NUMBER_FORMAT slots, not the currency code or the enum name.
        assertEquals(
            formatString(Format.Field.CURRENCY to 6, Format.Field.THOUSANDS_SEPARATOR to 1, Format.Field.NUMBER_FORMAT to 2),
            format.encodeToString()
        )
        // Parsing the encoded string resolves the stored currency index back to the code.
        assertEquals("EUR", Format(format.encodeToString()).currency)
    }

    @Test
    fun blankCellShowsTheColumnFormatButAFilledCellWithoutOwnFormatDoesNot() {
        val boldColumn = formatString(Format.Field.BOLD to 1)
        // The response is copied into mutable maps so that one row's cells can be cut.
        val response = ServerSheets.response(costColumnFormat = boldColumn).toMutableMap()
        val rows = (response["rows"] as List<*>).map { (it as Map<*, *>).toMutableMap() }
        // The second row's cost cell is left blank.
        rows[1]["cells"] = (rows[1]["cells"] as List<*>).take(1)
        response["rows"] = rows
        val sheet = ServerSheets.load(response)

        // effectiveFormat takes column, then row. The blank cost cell in row 1 shows the column's
        // bold, but the filled cost cell in row 0 does not.
        assertTrue(Format(sheet.effectiveFormat(1, 1)).bold)
        assertFalse(Format(sheet.effectiveFormat(1, 0)).bold)
    }
}
