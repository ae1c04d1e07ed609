/*
 * Tests sheet filters on the two-row ServerSheets sheet: Design costs 5 and Build costs 40. Each
 * filter is built with FilterBuilder and evaluated under a write lock, and the rows it hides are
 * read back by index. A row is hidden when it fails the filter's conditions.
 */
package com.cytefen.mobileshared.sheetengine

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.filtering.Filter
import com.cytefen.mobileshared.sheetengine.filtering.FilterBuilder
import com.cytefen.mobileshared.sheetengine.filtering.FilterConjunction
import com.cytefen.mobileshared.sheetengine.filtering.FilterOneArgumentCondition
import com.cytefen.mobileshared.sheetengine.filtering.FilterTwoArgumentCondition
import org.junit.Assert.assertEquals
import org.junit.Test

class FilterRulesTest {

    /**
     * Takes an update lock and upgrades it to write for evalFilter. The finally block closes write
     * and then update, the reverse of acquiring them, so both are released even if evaluation
     * throws.
     */
    private fun hiddenRows(sheet: Sheet, filter: Filter): List<Int> {
        val update = sheet.sheetLock.lockForUpdate()
        val write = update.upgradeToWrite()
        try {
            sheet.evalFilter(filter, write)
        } finally {
            write.close()
            update.close()
        }
        return (0 until sheet.height).filter { sheet.getRowAtIndex(it).isHiddenByFilter }
    }

    @Test
    fun numberConditionsCompareByValueAndInvertedGreaterMeansAtMost() {
        val sheet = ServerSheets.load()

        val greater = FilterBuilder("cost", FilterConjunction.AND_CONJUNCTION, false).apply {
            addCondition(FilterOneArgumentCondition.VALUE_IS_GREATER_THAN, CellValue.DoubleValue(10.0), ServerSheets.COST_COLUMN, false)
        }.build()
        // Row 0 (cost 5) fails the test > 10 and is hidden. Row 1 (cost 40) passes.
        assertEquals(listOf(0), hiddenRows(sheet, greater))

        val atMost = FilterBuilder("cost", FilterConjunction.AND_CONJUNCTION, false).apply {
            // The inverted test > 40 keeps rows costing at most 40. Both 5 and 40 pass, so 40
            // itself, equal to the bound, is kept.
            addCondition(FilterOneArgumentCondition.VALUE_IS_GREATER_THAN, CellValue.DoubleValue(40.0), ServerSheets.COST_COLUMN, true)
        }.build()
        assertEquals(listOf<Int>(), hiddenRows(sheet, atMost))

        val between = FilterBuilder("cost", FilterConjunction.AND_CONJUNCTION, false).apply {
            addCondition(FilterTwoArgumentCondition.VALUE_IS_BETWEEN, CellValue.DoubleValue(5.0), CellValue.DoubleValue(6.0), ServerSheets.COST_COLUMN, false)
        }.build()
        // Row 0 at exactly 5.0 passes, so the lower bound counts as inside the range. Row 1 at 40
        // is hidden.
        assertEquals(listOf(1), hiddenRows(sheet, between))
    }

    @Test
    fun textEqualityIgnoresCaseAndOrPassesEitherCondition() {
        val sheet = ServerSheets.load()

        val filter = FilterBuilder("task", FilterConjunction.OR_CONJUNCTION, false).apply {
            // The lower-case "design" matches the cell "Design". The second condition, cost < 0,
            // passes no row.
            addCondition(FilterOneArgumentCondition.VALUE_IS_EQUAL_TO, CellValue.StringValue("design"), ServerSheets.TASK_COLUMN, false)
            addCondition(FilterOneArgumentCondition.VALUE_IS_LESS_THAN, CellValue.DoubleValue(0.0), ServerSheets.COST_COLUMN, false)
        }.build()

        // Under OR, row 0 passes on its task alone. Row 1 (Build, 40) fails both conditions and is
        // hidden.
        assertEquals(listOf(1), hiddenRows(sheet, filter))
    }
}
