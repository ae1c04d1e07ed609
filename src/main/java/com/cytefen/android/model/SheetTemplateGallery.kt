/*
 * Suspending loaders for a sheet template gallery. doLoad picks a source: nothing when already
 * loaded, the local database when data is cached, otherwise a network refresh. Blocking work runs
 * on Dispatchers.IO. Refresh turns ordinary exceptions into an error AsyncResult but rethrows
 * cancellation so coroutine cancellation still propagates.
 */
package com.cytefen.android.model

import com.cytefen.android.logger.Logger
import com.cytefen.android.model.serialization.loadSheetTemplates
import com.cytefen.android.util.AsyncResult
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

suspend fun SheetTemplateGallery.doRefresh(): AsyncResult<Void> {
    try {
        Logger.d("getAsyncResult begin ${coroutineContext[Job]} ${Thread.currentThread().name}")
        return withContext(Dispatchers.IO) {
            Logger.d("getAsyncResult withContext ${coroutineContext[Job]} ${Thread.currentThread().name}")

            // The request blocks, which is why it runs inside the IO context.
            val response = refreshCall().request()
            val result = AsyncResult(response, false)
            Logger.d("getAsyncResult result ${coroutineContext[Job]} ${Thread.currentThread().name}")
            result
        }
    } catch (e: CancellationException) {
        Logger.d("getAsyncResult cancel ${coroutineContext[Job]} ${Thread.currentThread().name}")
        throw e
    } catch (e: Exception) {
        Logger.e(e, "getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
        // The error result carries no response, sets the error flag, and keeps the exception.
        return AsyncResult(null, true, e)
    }
}

suspend fun SheetTemplateGallery.doLoad(): AsyncResult<Void> =
        when {
            // Example: with loaded true, the call returns an empty result at once and does no IO.
            loaded -> AsyncResult(null)
            cacheStatus.isDataCached -> doDbLoad()
            else -> doRefresh()
        }

private suspend fun SheetTemplateGallery.doDbLoad(): AsyncResult<Void> =
        withContext(Dispatchers.IO) {
            val transaction = session.getDatabase().beginReadTransaction()
            try {
                val loader = getLoader(false)
                loadSheetTemplates(transaction, loader)
            } finally {
                // The read transaction is ended even when loading throws.
                transaction.end()
            }
            // Set only after loading returns normally, so a failed load leaves loaded false and
            // the next doLoad chooses a source again.
            loaded = true
            AsyncResult()
        }
