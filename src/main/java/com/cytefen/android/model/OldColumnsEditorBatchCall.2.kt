package com.cytefen.android.model

import com.cytefen.android.logger.Logger
import com.cytefen.android.util.AsyncResult
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Runs the blocking batch request on the IO dispatcher and returns failures as an error
 * AsyncResult instead of throwing them.
 */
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
        // CancellationException is also an Exception, so it is caught first and rethrown to keep
        // cancellation from becoming an error result.
        Logger.d("getAsyncResult cancel ${coroutineContext[Job]} ${Thread.currentThread().name}")
        throw cancel
    } catch (ex: Exception) {
        Logger.e(ex, "getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
        AsyncResult(null, true, ex)
    }
}
