package com.cytefen.android.framework.sheetengine.events

/**
 * The listener for [GridEventsCoordinator] to notify its listener when the sheet data
 * updating finished.
 */
interface GridEventsCoordinatorListener {

  /**
   * Called after event changes are applied, with the reorder flag and the changed row ids.
   */
  fun didUpdateSheet(sheetDataChangesDueToEvents: GridEventSheetChanges)

  fun onRefreshSheetRequired()

  /**
   * The function returns whether the client can apply the changes to the data came with the
   * incoming grid events.
   */
  fun canUpdateSheet(): Boolean
}
