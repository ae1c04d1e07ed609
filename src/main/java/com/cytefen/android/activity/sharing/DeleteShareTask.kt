/*
 * Deletes one share away from the calling thread, then updates the sharing screen with the
 * outcome. The delete is awaited on the IO dispatcher. Any failure other than cancellation becomes
 * an error result, and the follow-up screen work runs back on the caller's context.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.Sharing
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.await
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class DeleteShareTask(
    private val activity: DisplaySharesActivity,
    private val request: Sharing.DeleteRequest
) {
    suspend fun run() {
        val shareResult: AsyncResult<*> = try {
            Logger.d("getAsyncResult begin ${coroutineContext[Job]} ${Thread.currentThread().name}")
            withContext(Dispatchers.IO) {
                Logger.d("getAsyncResult withContext ${coroutineContext[Job]} ${Thread.currentThread().name}")
                val result = AsyncResult(activity._sharing.delete(activity.session, request).await(), false)
                Logger.d("getAsyncResult result ${coroutineContext[Job]} ${Thread.currentThread().name}")
                result
            }
        } catch (e: CancellationException) {
            Logger.d("getAsyncResult cancel ${coroutineContext[Job]} ${Thread.currentThread().name}")
            // Cancellation is rethrown so it still propagates, which means a cancelled run skips
            // the dialog dismissal and the refresh below.
            throw e
        } catch (e: Exception) {
            Logger.e(e, "getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
            // Any other exception becomes an error result, so the dialog is still dismissed and
            // the exception goes to the default error handler.
            AsyncResult(null, true, e)
        }

        activity.dismissActiveDialog()

        if (shareResult.hasError) {
            DefaultErrorHandler(activity).onError(shareResult.exception, null)
        } else {
            activity.refreshShares()

            activity._switcher.removeTop()
        }
    }
}
