/*
 * Sends one update request for a share using the owner's session and sharing object, then wraps
 * the awaited value as a success result.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.logger.Logger
import com.cytefen.android.model.Sharing
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.await
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job

internal class ShareUpdateTask(
    private val target: Sharing,
    private val request: Sharing.UpdateRequest,
    private val owner: DisplaySharesActivity
) {
    suspend fun run(): AsyncResult<*> {
        Logger.d("getAsyncResult withContext ${coroutineContext[Job]} ${Thread.currentThread().name}")
        // Runs on the caller's context with no catch, so any failure reaches the caller.
        val result = AsyncResult(target.update(owner.session, request, owner._sharing).await(), false)
        Logger.d("getAsyncResult result ${coroutineContext[Job]} ${Thread.currentThread().name}")
        return result
    }
}
