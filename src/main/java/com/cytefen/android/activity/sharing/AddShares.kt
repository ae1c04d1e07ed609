/*
 * Sends a share-add request off the main thread and wraps the outcome in an AsyncResult. Back on
 * the caller's context, it closes the active dialog. It then either passes the error to the
 * default handler or refreshes the shares and pops the top view of the switcher.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.logger.Logger
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.model.Sharing
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.await
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/** Adds the shares on the IO dispatcher, then refreshes the list or reports the error. */
suspend fun addShares(activity: DisplaySharesActivity, switcher: DisplaySharesSwitcher, objectToShare: HomeRepository.HomeItem.Content?, addRequest: Sharing.AddRequest) {
    val asyncResult = try {
        Logger.d("getAsyncResult begin ${coroutineContext[Job]} ${Thread.currentThread().name}")
        withContext(Dispatchers.IO) {
            Logger.d("getAsyncResult withContext ${coroutineContext[Job]} ${Thread.currentThread().name}")
            // A null object throws here. The catch below turns that into an error result.
            val result = activity._sharing.add(activity.session, addRequest, objectToShare!!).await()
            Logger.d("getAsyncResult result ${coroutineContext[Job]} ${Thread.currentThread().name}")
            AsyncResult(result, false)
        }
    } catch (ce: CancellationException) {
        Logger.d("getAsyncResult cancel ${coroutineContext[Job]} ${Thread.currentThread().name}")
        throw ce
    } catch (e: Exception) {
        Logger.e(e, "getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
        AsyncResult<Any?>(null, true, e)
    }

    // Runs after withContext returns, so it is back on the caller's dispatcher, and it runs for
    // both success and error.
    activity.dismissActiveDialog()
    if (asyncResult.hasError) {
        DefaultErrorHandler(activity).onError(asyncResult.exception, null)
    } else {
        // On success the list is reloaded before the top view is removed from the switcher.
        activity.refreshShares()
        switcher.removeTop()
    }
}
