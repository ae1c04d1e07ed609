/*
 * Loads the share list in the background, then either shows it or reports the failure.
 * SharingRefreshTask does the refresh on the IO dispatcher. Cancellation is rethrown, and other
 * exceptions become an error result that is handled after the progress indicator is hidden.
 */
package com.cytefen.android.activity.sharing

import android.view.View
import com.cytefen.android.logger.Logger
import com.cytefen.android.util.AsyncResult
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class LoadSharesTask(private val activity: DisplaySharesActivity) {
    suspend fun run() {
        val shareResult: AsyncResult<*> = try {
            Logger.d("getAsyncResult begin ${coroutineContext[Job]} ${Thread.currentThread().name}")
            withContext(Dispatchers.IO) {
                SharingRefreshTask(activity).run()
            }
        } catch (e: CancellationException) {
            Logger.d("getAsyncResult cancel ${coroutineContext[Job]} ${Thread.currentThread().name}")
            throw e
        } catch (e: Exception) {
            Logger.e(e, "getAsyncResult exception ${coroutineContext[Job]}  ${Thread.currentThread().name}")
            AsyncResult(null, true, e)
        }

        // Hidden for both outcomes, before the result is inspected.
        activity._loadProgress.visibility = View.GONE

        if (shareResult.hasError) {
            LoadErrorHandler(activity).onError(shareResult.exception, LoadCompletionCallback(activity))
        } else {
            activity.reloadView()
            // Set only after a successful reload, so a failed load leaves it unchanged.
            activity._hasBeenLoaded = true
        }
    }
}
