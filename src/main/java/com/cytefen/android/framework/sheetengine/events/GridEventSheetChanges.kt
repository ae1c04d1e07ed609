/*
 * Holds whether the row order changed and which row ids had cell changes.
 */
package com.cytefen.android.framework.sheetengine.events

data class GridEventSheetChanges(
  val hasRowOrderUpdate: Boolean,
  val rowIdsWithCellChanges: MutableSet<Long>
)
