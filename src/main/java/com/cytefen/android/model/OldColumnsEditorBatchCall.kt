package com.cytefen.android.model

import com.cytefen.android.model.remote.requests.AddColumnCall
import com.cytefen.android.model.remote.requests.DeleteColumnCall
import com.cytefen.android.model.remote.requests.SuspendingCallable
import com.cytefen.android.model.remote.requests.UpdateColumnCall
import com.cytefen.android.util.await

class OldColumnsEditorBatchCall(
    private val _grid: SheetGrid,
    private val _columns: List<OldColumnsEditor.ColumnRecord>,
    private val _deleted: List<Long>) : SuspendingCallable<Void> {

    override suspend fun request(): Void? {
        val engineSheet = _grid.getEngineSheet()
        val sheetId = engineSheet.sheetId
        val session = _grid.getSession()
        // Deletions run before adds and updates, and each request finishes before the next one
        // starts.
        for (gridColumnId in _deleted) {
            DeleteColumnCall(
                     session.callContext, sheetId, gridColumnId).request()
        }
        for ((index, columnRecord) in _columns.withIndex()) {
            // The position in _columns is passed as the index, so list order decides it.
            val columnParcel = columnRecord.extract(index)
            val columnId = columnRecord.id
            // A null id marks a column not yet on the server, so it is added. Every other column
            // is updated.
            if (columnId == null) {
                AddColumnCall(session.callContext, sheetId, columnParcel, null).request()
            } else {
                UpdateColumnCall(session.callContext, sheetId, columnId, columnParcel, null).request()
            }
        }
        // Reloading sheet data will be async.
        _grid.load(true).await()
        return null
    }

}
