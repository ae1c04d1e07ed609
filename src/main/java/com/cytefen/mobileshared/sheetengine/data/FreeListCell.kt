package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.data.format.CellValueFormatter
import com.cytefen.mobileshared.sheetengine.data.format.Formatter

/** A cell that displays checked options, but it is up to the user to decide what the options are. */
class FreeListCell(val doesAllowMultiple: Boolean, options: List<String>) : PickListCell(CellType.FREE_LIST, options) {

    /**
     * Enumerating lanes iterates over the options instead of iterating over drawn cards.
     * Only board columns which disallow multiple select enumerate lanes.
     */
    override fun enumerateCardLanes(block: (String, Int) -> Boolean) {
        // Multi-select columns enumerate no lanes at all.
        if (doesAllowMultiple) return
        // The first lane always has an empty value and index -1. If the block returns false for
        // it, no option lanes follow.
        if (!block("", -1)) return
        val formatter = Formatter.shared
        options.forEachIndexed { index, option ->
            val number = formatter.parseNumber(option)
            // Numeric options are shown through formatDouble, but the index passed stays the
            // option's position in options.
            if (number != null) {
                val doubleString = CellValueFormatter.formatDouble!!(number.value, null)
                if (!block(doubleString, index)) return
            } else {
                if (!block(option, index)) return
            }
        }
    }

    /**
     * Returns the cell value to be written when dropping a card into the lane specified by the given index.
     * The index corresponds to what was passed in when enumerating lanes, and is the option index specified by the user.
     */
    override fun getCardLaneValue(index: Int): CellValue {
        if (index >= options.size) {
            throw IllegalArgumentException("Invalid option index")
        }
        val option = options[index]
        val number = Formatter.shared.parseNumber(option)
        // Numeric options are written as DoubleValue and all others as StringValue, mirroring how
        // lanes were labelled.
        return number?.let { CellValue.DoubleValue(it.value) } ?: CellValue.StringValue(option)
    }
}
