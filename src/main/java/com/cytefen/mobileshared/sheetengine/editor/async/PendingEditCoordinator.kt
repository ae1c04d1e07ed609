/*
 * Contract for querying pending cell edits, overriding confirmed cells, and publishing rejected
 * cells as location and string pairs.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

import kotlinx.coroutines.flow.SharedFlow

interface PendingEditCoordinator {
    val rejectedCellsInfoFlow: SharedFlow<List<Pair<CellLocation, String>>>
    fun isPendingEditCell(location: CellLocation): Boolean
    fun overrideConfirmedCellAt(location: CellLocation, cellInfo: CellInfo): Boolean
}
