@file:JvmName("GridEventSheetChangesKt")

package com.cytefen.android.framework.sheetengine.events

import com.cytefen.mobileshared.sheetengine.SheetUpdater

/**
 * This method produces [GridEventSheetChanges] from the list of [SheetUpdater.SheetChange].
 * Inserted and deleted rows as well as row structure changes mark the row order as updated.
 * Inserted and modified rows ([SheetUpdater.RowChangeType.INSERTED],
 * [SheetUpdater.RowChangeType.MODIFIED], [SheetUpdater.RowChangeType.MODIFIED_CELLS]) are
 * collected as the rows with cell changes.
 */
internal fun List<SheetUpdater.SheetChange>.toGridEventSheetChanges(): GridEventSheetChanges {
  // Both start empty, so an empty list, or one without row or structure changes, reports no
  // reorder and no changed rows.
  var hasRowOrderUpdate = false
  // A set, so a row changed several times in one batch is listed once.
  val changedRowIds = mutableSetOf<Long>()

  this.forEach { change ->
    if (change is SheetUpdater.RowChange) {
      when (change.rowChangeType) {
        // Cell and row modifications record the row but leave the order flag unchanged.
        SheetUpdater.RowChangeType.MODIFIED_CELLS -> {
          changedRowIds.add(change.rowId)
        }
        SheetUpdater.RowChangeType.INSERTED -> {
          changedRowIds.add(change.rowId)
          hasRowOrderUpdate = true
        }
        SheetUpdater.RowChangeType.MODIFIED -> {
          changedRowIds.add(change.rowId)
        }
        // Deleted rows only flag a reorder and are never added to the changed row ids.
        SheetUpdater.RowChangeType.DELETED -> {
          hasRowOrderUpdate = true
        }
      }
    }

    if (change is SheetUpdater.RowStructureChange) {
      hasRowOrderUpdate = true
    }
  }

  return GridEventSheetChanges(
    hasRowOrderUpdate = hasRowOrderUpdate,
    rowIdsWithCellChanges = changedRowIds
  )
}
