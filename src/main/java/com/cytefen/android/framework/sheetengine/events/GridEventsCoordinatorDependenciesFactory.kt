package com.cytefen.android.framework.sheetengine.events

import com.cytefen.android.framework.sheetengine.updater.SheetUpdaterWrapper
import com.cytefen.mobileshared.sheetengine.data.Sheet

/**
 * The interface which works as a "dependencies" factory for the [GridEventsCoordinator] class.
 */
interface GridEventsCoordinatorDependenciesFactory {

  /**
   * Lets the coordinator get an updater for a sheet without building one itself.
   */
  fun createSheetUpdater(sheet: Sheet): SheetUpdaterWrapper
}
