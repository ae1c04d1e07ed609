/*
 * Declares a factory for four sheet wrappers, each built from a com.cytefen.smsheet Sheet and a
 * mobileshared Sheet. The engine wrapper must come first, because the builder, updater and editor
 * factories each take a SheetEngineWrapper, so callers create it before the others.
 */
package com.cytefen.android.framework.sheetengine

import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.sheetengine.builder.SheetBuilderWrapper
import com.cytefen.android.framework.sheetengine.editor.SheetEditorWrapper
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.framework.sheetengine.updater.SheetUpdaterWrapper
import com.cytefen.smsheet.Sheet

interface SheetEngineProvider {

    /**
     * Takes the current view mode (which may be null), the set of view modes enabled for the
     * mobileshared sheet, and forceCPPSheetEngine. How these choose the engine is up to the
     * implementation.
     */
    fun createSheetEngineWrapper(
        cppSE: Sheet,
        kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet,
        currentViewMode: GridViewMode?,
        kmmEnabledSheetViews: Set<GridViewMode>,
        forceCPPSheetEngine: Boolean
    ): SheetEngineWrapper

    fun createSheetBuilderWrapper(
        cppSE: Sheet,
        kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet,
        sheetEngineWrapper: SheetEngineWrapper
    ): SheetBuilderWrapper

    fun createSheetUpdaterWrapper(
        cppSE: Sheet,
        kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet,
        sheetEngineWrapper: SheetEngineWrapper
    ): SheetUpdaterWrapper

    fun createSheetEditorWrapper(
        cppSE: Sheet,
        kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet,
        sheetEngineWrapper: SheetEngineWrapper

    ): SheetEditorWrapper
}
