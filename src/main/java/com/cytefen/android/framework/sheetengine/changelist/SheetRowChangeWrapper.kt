/*
 * Common view of a row change: its id, its smsheet change type, enumeration of modified cells as
 * (columnId, isTypeChange) pairs, and a RowDataProvider built for a given row index.
 */
package com.cytefen.android.framework.sheetengine.changelist

import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.framework.sheetengine.request.RowDataProvider
import com.cytefen.smsheet.Changelist

interface SheetRowChangeWrapper : ChangeListWrapper {

    val rowId: Long

    val changeType: Changelist.RowChange.Type

    fun enumerateModifiedCells(enumerateModifiedCells: (Long, Boolean) -> Boolean)

    fun createRowDataProvider(engineWrapper: SheetEngineWrapper, rowIndex: Int): RowDataProvider
}
