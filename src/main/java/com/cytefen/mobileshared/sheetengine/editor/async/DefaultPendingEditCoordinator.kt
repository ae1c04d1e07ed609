/*
 * Tracks pending-edit state per cell and per row in maps keyed by location, and publishes lists of
 * rejected cells, each paired with a string, through a replaying shared flow. Callers can ask
 * whether a cell has a pending edit and can override its confirmed value. Both go through the
 * per-cell state map, and a location with no stored entry yields false in each case.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.locking.ReadWriteLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class DefaultPendingEditCoordinator(
    private val sheet: Sheet
) : PendingEditCoordinator {

    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    private var rejectedCellsLock = ReadWriteLock()
    private var rejectedCellsInfoList = mutableSetOf<Pair<CellLocation, String>>()
    /**
     * A replay of one gives each new collector the latest list at once, and dropping the oldest
     * means emitting never suspends.
     */
    private val rejectedCellsInfoSharedFlow = MutableSharedFlow<List<Pair<CellLocation, String>>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override val rejectedCellsInfoFlow = rejectedCellsInfoSharedFlow.asSharedFlow()

    private val pendingRequestFactory = DefaultPendingRequestFactory(sheet, this)

    private var pendingCellEditLocationMap = mutableMapOf<String, CellLocation>()

    // TODO: should pendingCellEditStateMap maps aggregate at the column level rather than cell level?
    // Currently pendingCellEditStateMap maps at the cell level
    private var pendingCellEditStateMap = mutableMapOf<CellLocation, PendingCellEditState>().withDefault {
        // This default is seen only through getValue; the plain indexing used below returns null
        // for an absent key.
        PendingCellEditState()
    }

    private var pendingRowEditLocationMap = mutableMapOf<String, Long>()

    private var pendingRowEditStateMap = mutableMapOf<Long, PendingRowEditState>().withDefault {
        PendingRowEditState()
    }

    /**
     * Returns false when no state is stored for the location or when the given info is older than
     * the confirmed one.
     */
    override fun overrideConfirmedCellAt(location: CellLocation, cellInfo: CellInfo): Boolean {
        return getPendingCellEditState(location)?.setConfirmedCellInfoIfAble(cellInfo) ?: false
    }

    override fun isPendingEditCell(location: CellLocation): Boolean {
        return getCurrentPendingCellEdit(location) != null
    }

    private fun getPendingCellEditState(location: CellLocation): PendingCellEditState? {
        return pendingCellEditStateMap[location]
    }

    private fun getCurrentPendingCellEdit(location: CellLocation): PendingCellEdit? {
        return pendingCellEditStateMap[location]?.currentPendingCellEdit
    }
}
