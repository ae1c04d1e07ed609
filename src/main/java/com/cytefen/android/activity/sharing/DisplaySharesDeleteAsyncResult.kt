/*
 * Deletes a share through the activity's sharing service, suspending until the call finishes and
 * wrapping the outcome in an AsyncResult.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.model.Sharing
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.await
import com.cytefen.android.util.getAsyncResult

suspend fun DisplaySharesActivity.deleteShareAsyncResult(request: Sharing.DeleteRequest): AsyncResult<*> =
        getAsyncResult { _sharing.delete(session, request).await() }
