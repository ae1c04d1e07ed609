/*
 * Chooses, per sheet, whether sheet work goes through the shared KMM engine or the native CPP
 * engine, and builds matching wrappers for the engine, builder, updater and editor. Each factory
 * receives both sheet objects but wraps only the one for the chosen backend.
 * createSheetEngineWrapper has to run first, because the builder, updater and editor factories
 * pick their backend from the runtime type of the engine wrapper it returned. That keeps all four
 * wrappers on one backend. The stored toggle in sharedPreferencesProvider is read only in that
 * first call.
 */
package com.cytefen.android.framework.sheetengine

import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.framework.providers.SheetEngines
import com.cytefen.android.framework.sheetengine.builder.CPPSheetBuilderWrapper
import com.cytefen.android.framework.sheetengine.builder.KMMSheetBuilderWrapper
import com.cytefen.android.framework.sheetengine.builder.SheetBuilderWrapper
import com.cytefen.android.framework.sheetengine.editor.CPPSheetEditorWrapper
import com.cytefen.android.framework.sheetengine.editor.KMMSheetEditorWrapper
import com.cytefen.android.framework.sheetengine.editor.SheetEditorWrapper
import com.cytefen.android.framework.sheetengine.engine.CPPSheetEngineWrapper
import com.cytefen.android.framework.sheetengine.engine.KMMSheetEngineWrapper
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.framework.sheetengine.updater.CPPSheetUpdaterWrapper
import com.cytefen.android.framework.sheetengine.updater.KMMSheetUpdaterWrapper
import com.cytefen.android.framework.sheetengine.updater.SheetUpdaterWrapper
import com.cytefen.android.logger.Logger
import com.cytefen.smsheet.Sheet

/**
 * The preferences provider is read again on every engine-wrapper creation, so a toggle change
 * affects only wrappers created after it.
 */
class SheetEngineProviderImpl(val sharedPreferencesProvider: SharedPreferencesProvider) :
    SheetEngineProvider {
    /**
     * Private anonymous objects group the constructors for each wrapper kind. Because the property
     * is private, Kotlin keeps the anonymous type, so its functions stay callable from this class.
     */
    private val sheetEngineWrapperProvider = object {
        fun createKMMSheetEngineWrapper(kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet): KMMSheetEngineWrapper {
            return KMMSheetEngineWrapper(kmmSE)
        }
        fun createCPPSheetEngineWrapper(cppSE: Sheet): CPPSheetEngineWrapper {
            return CPPSheetEngineWrapper(cppSE)
        }
    }

    private val sheetBuilderWrapperProvider = object {
        fun createKMMSheetBuilderWrapper(kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet): KMMSheetBuilderWrapper {
            return KMMSheetBuilderWrapper(kmmSE)
        }
        fun createCPPSheetBuilderWrapper(cppSE: Sheet): CPPSheetBuilderWrapper {
            return CPPSheetBuilderWrapper(cppSE)
        }
    }
    private val sheetUpdaterWrapperProvider = object {
        fun createCPPSheetUpdaterWrapper(cppSE: Sheet): CPPSheetUpdaterWrapper {
            return CPPSheetUpdaterWrapper(cppSE)
        }
        fun createKMMSheetUpdaterWrapper(kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet): KMMSheetUpdaterWrapper {
            return KMMSheetUpdaterWrapper(kmmSE)
        }
    }
    private val sheetEditorWrapperProvider = object {
        fun createCPPSheetEditorWrapper(cppSE: Sheet): CPPSheetEditorWrapper {
            return CPPSheetEditorWrapper(cppSE)
        }
        fun createKMMSheetEditorWrapper(kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet): KMMSheetEditorWrapper {
            return KMMSheetEditorWrapper(kmmSE)
        }
    }

    /**
     * KMM is picked only if all three conditions hold: the stored toggle is KMM, currentViewMode
     * is in kmmEnabledSheetViews, and forceCPPSheetEngine is false. A null currentViewMode is
     * never found in a set of non-null modes, so it falls back to CPP. For example, toggle KMM
     * with the mode in the set but forceCPPSheetEngine true still yields CPP.
     */
    override fun createSheetEngineWrapper(
        cppSE: Sheet,
        kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet,
        currentViewMode: GridViewMode?,
        kmmEnabledSheetViews: Set<GridViewMode>,
        forceCPPSheetEngine: Boolean
    ): SheetEngineWrapper =
        if (sharedPreferencesProvider.sheetEngineToggle == SheetEngines.KMM && currentViewMode in kmmEnabledSheetViews && !forceCPPSheetEngine) {
            Logger.v("Current sheet engine is KMM")
            sheetEngineWrapperProvider.createKMMSheetEngineWrapper(kmmSE)
        } else {
            Logger.v("Current sheet engine is CPP")
            sheetEngineWrapperProvider.createCPPSheetEngineWrapper(cppSE)
        }

    /**
     * The backend follows the engine wrapper's runtime type rather than the toggle, so the builder
     * always matches the engine. Any wrapper that is not a KMMSheetEngineWrapper gets the CPP
     * builder.
     */
    override fun createSheetBuilderWrapper(
        cppSE: Sheet,
        kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet,
        sheetEngineWrapper: SheetEngineWrapper
    ): SheetBuilderWrapper =
        if (sheetEngineWrapper is KMMSheetEngineWrapper) {
            sheetBuilderWrapperProvider.createKMMSheetBuilderWrapper(kmmSE)
        } else {
            sheetBuilderWrapperProvider.createCPPSheetBuilderWrapper(cppSE)
        }

    /**
     * Uses the same rule as the builder factory: a KMMSheetEngineWrapper selects the KMM updater,
     * and any other wrapper selects the CPP one.
     */
    override fun createSheetUpdaterWrapper(
        cppSE: Sheet,
        kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet,
        sheetEngineWrapper: SheetEngineWrapper
    ): SheetUpdaterWrapper =
        if (sheetEngineWrapper is KMMSheetEngineWrapper) {
            sheetUpdaterWrapperProvider.createKMMSheetUpdaterWrapper(kmmSE)
        } else {
            sheetUpdaterWrapperProvider.createCPPSheetUpdaterWrapper(cppSE)
        }

    /**
     * Uses the same type check as the other factories, so the editor matches the engine wrapper
     * created earlier.
     */
    override fun createSheetEditorWrapper(
        cppSE: Sheet,
        kmmSE: com.cytefen.mobileshared.sheetengine.data.Sheet,
        sheetEngineWrapper: SheetEngineWrapper
    ): SheetEditorWrapper =
        if (sheetEngineWrapper is KMMSheetEngineWrapper) {
            sheetEditorWrapperProvider.createKMMSheetEditorWrapper(kmmSE)
        } else {
            sheetEditorWrapperProvider.createCPPSheetEditorWrapper(cppSE)
        }
}
