/*
 * Adapts a shared-module ColumnChange to SheetColumnChangeWrapper. It maps the change type onto
 * the smsheet Changelist type and turns the changes into a map-backed KMMColumnDataProvider.
 */
package com.cytefen.android.framework.sheetengine.changelist

import com.cytefen.android.framework.sheetengine.datatype.KMMSheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.datatype.SheetDataTypeWrapper
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.framework.sheetengine.request.ColumnDataProvider
import com.cytefen.android.framework.sheetengine.request.KMMColumnDataProvider
import com.cytefen.mobileshared.sheetengine.editor.ColumnChange
import com.cytefen.smsheet.Changelist

class KMMSheetColumnChangeWrapper(@JvmField val columnChange: ColumnChange) : SheetColumnChangeWrapper {

    override val columnId: Long
        get() = columnChange.columnId

    override val changeType: Changelist.ColumnChange.Type
        get() {
            // Only MODIFIED exists on the shared side, so this when expression is exhaustive with
            // one branch; adding an enum value there would stop this compiling.
            return when (columnChange.changeType) {
                ColumnChange.ChangeType.MODIFIED -> Changelist.ColumnChange.Type.Modified
            }
        }

    fun getChangeJson(): SheetDataTypeWrapper {
        // Each call starts a fresh map that the column change fills, so every provider gets its
        // own map.
        val changesMap = HashMap<String, Any?>()
        columnChange.getChangesIntoJson(changesMap)
        return KMMSheetDataTypeWrapper(changesMap)
    }

    override fun createColumnDataProvider(engineWrapper: SheetEngineWrapper): ColumnDataProvider {
        val change = getChangeJson()
        return KMMColumnDataProvider(
            (change as KMMSheetDataTypeWrapper).dataMap
        )
    }

    /**
     * Empty: unlike the CPP variant, the wrapped change is not closed here.
     */
    override fun close() {
    }
}
