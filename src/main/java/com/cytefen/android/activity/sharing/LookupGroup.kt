/*
 * Runs a group lookup with the activity's session and wraps the result as a non-error AsyncResult.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.logger.Logger
import com.cytefen.android.model.GroupLookup
import com.cytefen.android.util.AsyncResult
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job

suspend fun lookupGroup(activity: DisplaySharesActivity, request: GroupLookup.Request): AsyncResult<GroupLookup.Result> {
    Logger.d("getAsyncResult withContext ${coroutineContext[Job]} ${Thread.currentThread().name}")
    // There is no dispatcher switch or catch here, so this runs on the caller's context and
    // exceptions reach the caller.
    val result = GroupLookup(activity.session).lookup(request)
    val asyncResult = AsyncResult(result, false)
    Logger.d("getAsyncResult result ${coroutineContext[Job]} ${Thread.currentThread().name}")
    return asyncResult
}
