/*
 * Sends a column editor's changes to the server as a sequence of blocking calls: all deletions
 * first, then an add or an update for each remaining column, in list order. It then reloads the
 * grid and waits for that to finish. The commit extension runs the batch on the IO dispatcher and
 * wraps the outcome in an AsyncResult: either a value, or an error flag with the exception.
 */
package com.cytefen.android.model

import com.cytefen.android.logger.Logger
import com.cytefen.android.model.remote.requests.AddColumnCall
import com.cytefen.android.model.remote.requests.DeleteColumnCall
import com.cytefen.android.model.remote.requests.SuspendingCallable
import com.cytefen.android.model.remote.requests.UpdateColumnCall
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.await
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class OldColumnsEditorBatchCall(
    private val _grid: SheetGrid,
    private val _columns: List<OldColumnsEditor.ColumnRecord>,
    private val _deleted: List<Long>) : SuspendingCallable<Void> {

    override suspend fun request(): Void? {
        val engineSheet = _grid.getEngineSheet()
        val sheetId = engineSheet.sheetId
        val session = _grid.getSession()
        // The calls run one by one with no rollback, so a failure partway leaves the earlier
        // deletes, adds or updates applied.
        for (gridColumnId in _deleted) {
            DeleteColumnCall(
                     session.callContext, sheetId, gridColumnId).request()
        }
        for ((index, columnRecord) in _columns.withIndex()) {
            // The list position is passed in, so each column is sent with its index in the edited
            // order.
            val columnParcel = columnRecord.extract(index)
            val columnId = columnRecord.id
            // A record with no id has never been saved, so it is added rather than updated.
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

suspend fun OldColumnsEditor.commit(): AsyncResult<Void?> {
    return try {
        Logger.d("getAsyncResult begin ${coroutineContext[Job]} ${Thread.currentThread().name}")
        withContext(Dispatchers.IO) {
            Logger.d("getAsyncResult withContext ${coroutineContext[Job]} ${Thread.currentThread().name}")
            val result = AsyncResult(batchCall.request())
            Logger.d("getAsyncResult result ${coroutineContext[Job]} ${Thread.currentThread().name}")
            result
        }
    } catch (cancel: CancellationException) {
        Logger.d("getAsyncResult cancel ${coroutineContext[Job]} ${Thread.currentThread().name}")
        throw cancel
    } catch (ex: Exception) {
        Logger.e(ex, "getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
        AsyncResult(null, true, ex)
    }
}
