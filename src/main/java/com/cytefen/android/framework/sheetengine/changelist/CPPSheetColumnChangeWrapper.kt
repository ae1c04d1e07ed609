/*
 * Adapts an smsheet Changelist.ColumnChange to SheetColumnChangeWrapper, passing its id and change
 * type straight through and building a CPPColumnDataProvider from its change JSON.
 */
package com.cytefen.android.framework.sheetengine.changelist

import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.framework.sheetengine.request.CPPColumnDataProvider
import com.cytefen.android.framework.sheetengine.request.ColumnDataProvider
import com.cytefen.smsheet.Changelist

class CPPSheetColumnChangeWrapper(@JvmField val columnChange: Changelist.ColumnChange) : SheetColumnChangeWrapper {

    override val columnId: Long
        get() = columnChange.columnId

    override val changeType: Changelist.ColumnChange.Type
        get() = columnChange.changeType

    /**
     * The engine wrapper is not used here; the provider is built only from the change's own JSON.
     */
    override fun createColumnDataProvider(engineWrapper: SheetEngineWrapper): ColumnDataProvider =
        CPPColumnDataProvider(columnChange.changeJson)

    /**
     * Closing this wrapper closes the wrapped ColumnChange, so the wrapper owns it.
     */
    override fun close() = columnChange.close()
}
