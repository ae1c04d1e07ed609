/*
 * Tests how server grid events reach a sheet and how finished event batches reach the cache.
 * DefaultSheetUpdater applies batched cell events between start and commit and reports row
 * changes. A batch that names an unknown row throws GridRefreshRequiredException. When two batches
 * complete concurrently, DefaultGridEventBatchesManager must still hand both to
 * DefaultProcessedGridEventsCache.
 */
package com.cytefen.mobileshared.sheetengine

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.events.DefaultGridEventBatchProcessor
import com.cytefen.mobileshared.sheetengine.events.DefaultGridEventBatchesManager
import com.cytefen.mobileshared.sheetengine.events.DefaultProcessedGridEventsCache
import com.cytefen.mobileshared.sheetengine.events.GridEventBatchProcessor
import com.cytefen.mobileshared.sheetengine.events.GridEventsConnectionListener
import com.cytefen.mobileshared.sheetengine.events.GridEventsProcessor
import com.cytefen.mobileshared.sheetengine.events.GridRefreshRequiredException
import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import com.cytefen.mobileshared.sheetengine.events.data.CellUpdateData
import com.cytefen.mobileshared.sheetengine.events.data.GridEventData
import com.cytefen.mobileshared.sheetengine.events.data.ProcessedCellEventData
import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

/**
 * Under Robolectric: the engine logs through Kermit, which writes to the Android log. The engine
 * needs none of the app, so a plain Application hosts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GridEventRulesTest {

    /**
     * Builds a cost-cell update for one row, stamped with the given timestamp, which orders events
     * on the same cell.
     */
    private fun costEvent(rowId: Long, cost: Double, timestamp: Long) = ProcessedCellEventData(
        ServerSheets.SHEET_ID, rowId, ServerSheets.COST_COLUMN, CellUpdateData(CellValue.DoubleValue(cost)), timestamp
    )

    /**
     * Reads the cost column (index 1) at a row index. The cast fails if the cell holds no Double.
     */
    private fun cost(sheet: com.cytefen.mobileshared.sheetengine.data.Sheet, row: Int) =
        (sheet.getValue(1, row).cellValue as CellValue.DoubleValue).value

    @Test
    fun cellEventUpdatesTheCellOnceAndAnOlderEventIsDropped() {
        val sheet = ServerSheets.load()
        val updater = DefaultSheetUpdater(sheet)
        updater.start()
        // The newer event (200) is applied first. The older event (100) for the same cell is then
        // dropped, so the cost stays 41, not 39.
        updater.updateSheetWithEventData(BatchedGridEventData(listOf(costEvent(ServerSheets.BUILD_ROW, 41.0, 200))))
        updater.updateSheetWithEventData(BatchedGridEventData(listOf(costEvent(ServerSheets.BUILD_ROW, 39.0, 100))))
        // Changes are read before commit. Two events named the Build row, yet it yields one
        // MODIFIED_CELLS entry.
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
            // The first event is valid, but the batch also names row 99, which the sheet lacks, so
            // the whole batch is refused.
            updater.updateSheetWithEventData(BatchedGridEventData(listOf(
                costEvent(ServerSheets.DESIGN_ROW, 6.0, 100),
                costEvent(99L, 1.0, 100),
            )))
        }
        // Commit still ends the update after the throw. Row 0 keeps cost 5.0, so the valid event
        // in the failed batch was not applied.
        updater.commit()

        assertEquals(5.0, cost(sheet, 0), 0.0)
    }

    /**
     * Two batches finish at once on two threads: while one thread is in the batches manager, the
     * other, holding its finished batch's lock, waits for the manager. Both batches reach the cache.
     */
    @Test
    fun twoBatchesFinishingOnTwoThreadsAtOnceBothReachTheCache() {
        // The cache needs a listener, and these callbacks do nothing because the test reads the
        // cache directly.
        val cache = DefaultProcessedGridEventsCache(object : GridEventsConnectionListener {
            override fun onSuccessfulSubscription() = Unit
            override fun onEventsReceived() = Unit
            override fun onGridRefreshRequired(gridId: List<Long>?, exception: Exception?) = Unit
        })
        val manager = DefaultGridEventBatchesManager(cache)
        // This is a real processor for the later batch (timestamp 200), reporting to the same
        // manager.
        val later = DefaultGridEventBatchProcessor(200L, manager)
        var laterThread: Thread? = null
        // The earlier batch is finished; while the manager reads it, the later one finishes on its own thread.
        val earlier = object : GridEventBatchProcessor {
            override val batchTimestamp = 100L
            override val processedEvents = emptyList<GridEventData>()
            override val areAllEventsProcessed: Boolean
                get() {
                    // The manager reads this property while handling earlier. On the first read it
                    // starts later's completion on its own thread, then polls every millisecond
                    // until that thread is WAITING. That way later is waiting for the manager
                    // while the manager is still busy.
                    if (laterThread == null) {
                        laterThread = thread(isDaemon = true) { later.onAllServerEventsCollected() }
                        while (laterThread!!.state != Thread.State.WAITING) Thread.sleep(1)
                    }
                    // Reports earlier as fully processed so the manager passes it on to the cache.
                    return true
                }
            override suspend fun processEvent(event: ServerGridEventData, eventProcessor: GridEventsProcessor) = Unit
            override fun addServerEvent(event: ServerGridEventData) = Unit
            override fun onAllServerEventsCollected() = Unit
        }
        manager.addEventsBatchProcessor(earlier)
        // Daemon threads cannot keep the JVM alive if the two completions lock each other.
        val earlierThread = thread(isDaemon = true) { manager.onEventsBatchProcessingCompleted(earlier) }
        // The joins are bounded at 5 s each. A thread still alive afterwards means the completions
        // are stuck, and assertFalse reports it.
        earlierThread.join(5000)
        laterThread!!.join(5000)
        assertFalse(earlierThread.isAlive || laterThread!!.isAlive)
        var batches = 0
        // The block runs once for each batch popped, so a count of 2 means both earlier and later
        // arrived.
        cache.popAndIterateBatchedEvents { batches++ }
        assertEquals(2, batches)
    }
}
