/*
 * Refreshes the owner's share data with its session and wraps the awaited value as a success
 * result.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.logger.Logger
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.await
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job

internal class SharingRefreshTask(
    private val owner: DisplaySharesActivity
) {
    suspend fun run(): AsyncResult<*> {
        Logger.d("getAsyncResult withContext ${coroutineContext[Job]} ${Thread.currentThread().name}")
        // Failures are not caught here: LoadSharesTask runs this on the IO dispatcher and turns
        // them into an error result.
        val result = AsyncResult(owner._sharing.refresh(owner.session).await(), false)
        Logger.d("getAsyncResult result ${coroutineContext[Job]} ${Thread.currentThread().name}")
        return result
    }
}
