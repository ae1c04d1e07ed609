/*
 * Applies an access-level change to one share: the remote update runs on the IO dispatcher and is
 * awaited, its outcome becomes an AsyncResult, and then the active dialog is dismissed. On failure
 * the error handler runs; on success the top view is removed and the presented share and list are
 * refreshed.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.Sharing
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.await
import com.cytefen.smsheet.AccessLevel
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

internal suspend fun DisplaySharesActivity.runUpdateShare(
    target: Sharing,
    request: Sharing.UpdateRequest,
    share: SharePresentation,
    level: AccessLevel
) {
    val result: AsyncResult<Unit> = try {
        Logger.d("getAsyncResult begin ${coroutineContext[Job]?.toString() ?: "null"} ${Thread.currentThread().name}")
        withContext(Dispatchers.IO) {
            target.update(session, request, _sharing).await()
            AsyncResult(Unit, false)
        }
    } catch (e: CancellationException) {
        Logger.d("getAsyncResult cancel ${coroutineContext[Job]?.toString() ?: "null"} ${Thread.currentThread().name}")
        // Rethrown before the general catch so a cancelled coroutine stays cancelled instead of
        // being reported as an update error.
        throw e
    } catch (e: Exception) {
        Logger.e(e, "getAsyncResult exception ${coroutineContext[Job]?.toString() ?: "null"}  ${Thread.currentThread().name}")
        AsyncResult(null, true, e)
    }
    dismissActiveDialog()
    if (result.hasError) {
        DefaultErrorHandler(this).onError(result.exception, null)
        return
    }
    _switcher.removeTop()
    share.updateAccessLevel(getPresentedAccessLevel(level, share.isItemScopeShare))
    _shareController?.update(share)
}
