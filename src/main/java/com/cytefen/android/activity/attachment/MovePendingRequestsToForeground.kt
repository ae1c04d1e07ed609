/*
 * Waits for an upload already running in the background, then dismisses the dialog, reports
 * completion, and finishes if opened for capture. A CallException goes to the upload error
 * handler.
 */
package com.cytefen.android.activity.attachment

import com.cytefen.android.BackgroundOperation
import com.cytefen.android.framework.network.CallException

import kotlinx.coroutines.Deferred

suspend fun movePendingRequestsToForeground(activity: AttachmentListActivity, backgroundOperation: BackgroundOperation) {
    try {
        // Any other operation type, or a job that is not Deferred, throws ClassCastException,
        // which is not caught here.
        val backgroundOperationJob = backgroundOperation as BackgroundOperation.CoroutineJob
        val uploadCallJob = backgroundOperationJob.job as Deferred<*>
        uploadCallJob.await()
        activity.dismissActiveDialog()
        activity.onCompletedUpload()
        if (activity.finishAfterCapture) {
            activity.finish()
        }
    } catch (e: CallException) {
        activity.defaultUploadCallErrorHandler.onError(e, null)
    }
}
