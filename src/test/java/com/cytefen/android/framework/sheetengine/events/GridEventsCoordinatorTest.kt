/*
 * Drives GridEventsCoordinator for sheet 7 with hand-made fakes. The cache is a plain queue the
 * test fills directly. The provider records each subscribe and keeps the listener it is given, so
 * the test can fire events through it. The coordinator's listener counts updates and refresh
 * requests and answers canUpdateSheet from a flag. The single test is one sequence whose expected
 * counts build on every earlier step, so its steps must stay in order.
 */
package com.cytefen.android.framework.sheetengine.events

import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.SheetType
import com.cytefen.mobileshared.sheetengine.events.EventsProviderSession
import com.cytefen.mobileshared.sheetengine.events.GridEventsConnectionListener
import com.cytefen.mobileshared.sheetengine.events.GridEventsProvider
import com.cytefen.mobileshared.sheetengine.events.ProcessedGridEventsCache
import com.cytefen.mobileshared.sheetengine.events.data.BatchedGridEventData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Live updates of an open sheet: event batches reach the sheet only while the screen can take them and no
 * refresh is due, and the sheet is subscribed once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GridEventsCoordinatorTest {
    /**
     * Shared by the fake cache and the assertions; its size is the number of batches still
     * waiting.
     */
    private val batches = ArrayDeque<BatchedGridEventData>()
    private val cache = object : ProcessedGridEventsCache {
        override fun isEmpty() = batches.isEmpty()
        override fun addEventBatches(eventBatches: List<BatchedGridEventData>) { batches.addAll(eventBatches) }
        override fun clearCache() = batches.clear()
        // Each batch is removed before the block sees it, so a delivered batch never stays counted
        // in batches.size.
        override fun popAndIterateBatchedEvents(block: (BatchedGridEventData) -> Unit) {
            while (batches.isNotEmpty()) block(batches.removeFirst())
        }
    }
    /**
     * Stays null until subscribe runs; the test dereferences it with !! only after
     * startEventsIfNeeded.
     */
    private var connection: GridEventsConnectionListener? = null
    private val subscriptions = mutableListOf<List<Long>>()
    private val refreshesCompleted = mutableListOf<List<Long>>()
    private val provider = object : GridEventsProvider {
        override fun startListeningToEvents() {}
        override fun stopListeningToEvents() {}
        // Every call is appended, so a second subscription would show as a second entry.
        override fun subscribe(gridIds: List<Long>, isReport: Boolean, gridEventsListener: GridEventsConnectionListener): EventsProviderSession {
            subscriptions.add(gridIds)
            connection = gridEventsListener
            return object : EventsProviderSession {
                /**
                 * Returns the same cache, so the batches the test adds are the ones the
                 * coordinator pops.
                 */
                override val processedGridEventsCache = cache
            }
        }
        override fun unsubscribe(session: EventsProviderSession) {}
        override fun onGridRefreshComplete(refreshedGridId: List<Long>) { refreshesCompleted.add(refreshedGridId) }
    }
    /**
     * What canUpdateSheet answers. It starts false, so the first batch has to wait.
     */
    private var canUpdate = false
    private var updates = 0
    private var refreshRequests = 0
    private val coordinator = GridEventsCoordinator(7L, Sheet(7L, SheetType.SHEET, listOf(Contact("casey.lane@example.test"))), provider,
        object : GridEventsCoordinatorListener {
            override fun didUpdateSheet(sheetDataChangesDueToEvents: GridEventSheetChanges) { updates++ }
            override fun onRefreshSheetRequired() { refreshRequests++ }
            override fun canUpdateSheet() = canUpdate
        })

    @Test
    fun batchesWaitUntilTheScreenCanTakeThemAndNoRefreshIsDue() {
        coordinator.startEventsIfNeeded()
        // Called twice on purpose: subscriptions must still hold a single entry for sheet 7.
        coordinator.startEventsIfNeeded()
        assertEquals(listOf(listOf(7L)), subscriptions)

        cache.addEventBatches(listOf(BatchedGridEventData(emptyList())))
        connection!!.onEventsReceived()
        // canUpdate is false, so nothing is delivered: 0 updates, 1 batch still queued.
        assertEquals(listOf(0, 1), listOf(updates, batches.size))

        canUpdate = true
        connection!!.onEventsReceived()
        // The same queued batch now goes through: 1 update, empty queue.
        assertEquals(listOf(1, 0), listOf(updates, batches.size))

        // Once a refresh is required, processEvents holds the new batch back. The refresh is
        // requested once, updates stays 1, and 1 batch waits.
        connection!!.onGridRefreshRequired()
        cache.addEventBatches(listOf(BatchedGridEventData(emptyList())))
        coordinator.processEvents()
        assertEquals(listOf(1, 1, 1), listOf(refreshRequests, updates, batches.size))

        // Completing the refresh reports [7] to the provider; the next processEvents delivers the
        // waiting batch, giving 2 updates and an empty queue.
        coordinator.onGridRefreshComplete()
        coordinator.processEvents()
        assertEquals(listOf(listOf(7L)), refreshesCompleted)
        assertEquals(listOf(2, 0), listOf(updates, batches.size))
    }
}
