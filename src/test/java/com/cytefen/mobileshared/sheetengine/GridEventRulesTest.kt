package com.cytefen.mobileshared.sheetengine

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.events.GridRefreshRequiredException
import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import com.cytefen.mobileshared.sheetengine.events.data.CellUpdateData
import com.cytefen.mobileshared.sheetengine.events.data.ProcessedCellEventData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Under Robolectric: the engine logs through Kermit, which writes to the Android log. The engine
 * needs none of the app, so a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GridEventRulesTest {

    private fun costEvent(rowId: Long, cost: Double, timestamp: Long) = ProcessedCellEventData(
        ServerSheets.SHEET_ID, rowId, ServerSheets.COST_COLUMN, CellUpdateData(CellValue.DoubleValue(cost)), timestamp
    )

    private fun cost(sheet: com.cytefen.mobileshared.sheetengine.data.Sheet, row: Int) =
        (sheet.getValue(1, row).cellValue as CellValue.DoubleValue).value

    @Test
    fun cellEventUpdatesTheCellOnceAndAnOlderEventIsDropped() {
        val sheet = ServerSheets.load()
        val updater = DefaultSheetUpdater(sheet)
        updater.start()
        updater.updateSheetWithEventData(BatchedGridEventData(listOf(costEvent(ServerSheets.BUILD_ROW, 41.0, 200))))
        updater.updateSheetWithEventData(BatchedGridEventData(listOf(costEvent(ServerSheets.BUILD_ROW, 39.0, 100))))
        val changes = updater.getSheetDataChangesDueToEvents()
        updater.commit()

        assertEquals(41.0, cost(sheet, 1), 0.0)
        assertEquals(listOf(SheetUpdater.RowChange(ServerSheets.BUILD_ROW, SheetUpdater.RowChangeType.MODIFIED_CELLS)), changes)
    }

    @Test
    fun batchNamingAnUnknownRowAsksForARefreshAndChangesNothing() {
        val sheet = ServerSheets.load()
        val updater = DefaultSheetUpdater(sheet)
        updater.start()

        assertThrows(GridRefreshRequiredException::class.java) {
            updater.updateSheetWithEventData(BatchedGridEventData(listOf(
                costEvent(ServerSheets.DESIGN_ROW, 6.0, 100),
                costEvent(99L, 1.0, 100),
            )))
        }
        updater.commit()

        assertEquals(5.0, cost(sheet, 0), 0.0)
    }
}
