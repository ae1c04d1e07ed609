/*
 * Supplies a SheetUpdaterWrapper for a sheet by wrapping the given sheet in a
 * KMMSheetUpdaterWrapper.
 */
package com.cytefen.android.framework.sheetengine.events

import com.cytefen.android.framework.sheetengine.updater.KMMSheetUpdaterWrapper
import com.cytefen.android.framework.sheetengine.updater.SheetUpdaterWrapper
import com.cytefen.mobileshared.sheetengine.data.Sheet

internal class GridEventsCoordinatorDependenciesFactoryImpl : GridEventsCoordinatorDependenciesFactory {

  override fun createSheetUpdater(sheet: Sheet): SheetUpdaterWrapper {
    // A new wrapper is built on every call, and none is cached or shared between sheets.
    return KMMSheetUpdaterWrapper(sheet)
  }
}
