/*
 * Turns the coordinator's rejected-cell lists into UI callbacks. Construction launches a coroutine
 * on the default dispatcher that collects the flow for as long as that scope lives. Each non-empty
 * list is reduced to its locations and passed on only when canUpdateUI returns true.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

import com.cytefen.mobileshared.sheetengine.data.Sheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class DefaultPendingEditSheetCoordinator(
    private val sheet: Sheet,
    private val pendingEditCoordinator: PendingEditCoordinator
) : PendingEditSheetCoordinator {

    /**
     * Both callbacks run on a default-dispatcher thread; a null canUpdateUI counts as false, so
     * that list is skipped.
     */
    var canUpdateUI: (() -> Boolean)? = null
    var updateUIForRejectedCells: ((List<CellLocation>) -> Unit)? = null
    private val defaultScope = CoroutineScope(Dispatchers.Default)

    init {
        defaultScope.launch {
            bindToFlows()
        }
    }

    private suspend fun bindToFlows() {
        coroutineScope {
            pendingEditCoordinator.rejectedCellsInfoFlow.collect { rejectedCellsInfoList ->

                if (canUpdateUI?.invoke() == true) {
                    if (rejectedCellsInfoList.isNotEmpty()) {
                        updateUIForRejectedCells?.invoke(rejectedCellsInfoList.map {
                            it.first
                        })
                    }
                }
            }
        }
    }
}
