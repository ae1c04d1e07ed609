package com.cytefen.android.framework.sheetengine.events

import com.cytefen.mobileshared.sheetengine.SheetUpdater
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.SheetType
import com.cytefen.mobileshared.sheetengine.events.EventsProviderSession
import com.cytefen.mobileshared.sheetengine.events.GridEventsProvider

/**
 * Keeps an open sheet in step with the grid events of other users: it subscribes the sheet to the events
 * provider, applies the batches the provider has processed to the Kotlin engine's sheet when the screen can
 * take an update, and tells the screen what changed, or that only a refresh can bring the sheet up to date.
 */
class GridEventsCoordinator @JvmOverloads constructor(
    private val sheetId: Long,
    private val sheet: Sheet,
    private val gridEventsProvider: GridEventsProvider,
    private val listener: GridEventsCoordinatorListener,
    private val dependenciesFactory: GridEventsCoordinatorDependenciesFactory = GridEventsCoordinatorDependenciesFactoryImpl()
) {
    private var session: EventsProviderSession? = null
    private var refreshRequired = false

    @Synchronized
    fun startEventsIfNeeded() {
        if (session != null) return
        gridEventsProvider.startListeningToEvents()
        session = gridEventsProvider.subscribe(listOf(sheetId), sheet.type == SheetType.REPORT, GridEventsConnectionListenerImpl(this))
    }

    @Synchronized
    fun stopEvents() {
        session?.let { gridEventsProvider.unsubscribe(it) }
        session = null
        gridEventsProvider.stopListeningToEvents()
    }

    /**
     * Applies the waiting event batches. Nothing is applied while a refresh is due or the screen can't update
     * (the batches wait for the next call).
     */
    @Synchronized
    fun processEvents() {
        val session = session ?: return
        if (refreshRequired || !listener.canUpdateSheet()) return
        var changes: List<SheetUpdater.SheetChange> = emptyList()
        var applied = false
        dependenciesFactory.createSheetUpdater(sheet).use { updater ->
            updater.start()
            session.processedGridEventsCache.popAndIterateBatchedEvents { batch ->
                updater.updateSheetWithEventData(batch)
                applied = true
            }
            updater.commit()
            changes = updater.getSheetDataChangesDueToEvents()
        }
        if (applied) listener.didUpdateSheet(changes.toGridEventSheetChanges())
    }

    @Synchronized
    fun gridRefreshRequired() {
        refreshRequired = true
        listener.onRefreshSheetRequired()
    }

    @Synchronized
    fun onGridRefreshComplete() {
        refreshRequired = false
        gridEventsProvider.onGridRefreshComplete(listOf(sheetId))
    }
}
