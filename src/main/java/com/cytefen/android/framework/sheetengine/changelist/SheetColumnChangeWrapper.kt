/*
 * Common view of a column change from either engine: its column id, its change type in smsheet
 * terms, and a ColumnDataProvider built with access to the engine wrapper.
 */
package com.cytefen.android.framework.sheetengine.changelist

import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper
import com.cytefen.android.framework.sheetengine.request.ColumnDataProvider
import com.cytefen.smsheet.Changelist

interface SheetColumnChangeWrapper : ChangeListWrapper {

    val columnId: Long

    val changeType: Changelist.ColumnChange.Type

    fun createColumnDataProvider(engineWrapper: SheetEngineWrapper): ColumnDataProvider
}
