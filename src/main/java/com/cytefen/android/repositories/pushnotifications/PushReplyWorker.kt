/*
 * Runs as a WorkManager coroutine worker that reads a push-notification reply from its input data
 * on the IO dispatcher and hands it to the repository for submission. Missing sheet or thread ids
 * or missing text end the job as failed. Past ten prior attempts it reports the failure instead of
 * submitting. The nested factory builds each worker with the injected repository.
 */
package com.cytefen.android.repositories.pushnotifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.cytefen.android.framework.di.DelegateWorkerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PushReplyWorker(appContext: Context, params: WorkerParameters, val pushNotificationRepository: PushNotificationsRepository) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val sheetId = inputData.getLong("push_reply_sheet_id", -1)
        val threadId = inputData.getLong("push_reply_thread_id", -1)
        if (sheetId < 0 || threadId < 0) return@withContext Result.failure()
        // Unlike the sheet and thread ids, a missing notification id, row id or start time is not
        // rejected and is passed on as -1.
        val notificationId = inputData.getLong("push_reply_notification_id", -1)
        val rowId = inputData.getLong("push_reply_row_id", -1)
        val text = inputData.getString("push_reply_text") ?: return@withContext Result.failure()
        val startTime = inputData.getLong("push_reply_start_time", -1)
        // runAttemptCount is 0 on the first run, so any rerun is flagged as a retry.
        val isRetry = runAttemptCount > 0
        if (runAttemptCount > 10) {
            (pushNotificationRepository as PushNotificationsRepositoryImpl).replySubmissionFailed(notificationId)
            (pushNotificationRepository as PushNotificationsRepositoryImpl).reportMetricsForInvalidFailure()
            return@withContext Result.failure()
        }
        try {
            // The try expression is the block's value, so the repository's returned Result becomes
            // the worker's result.
            pushNotificationRepository.addReplyFromPushNotification(sheetId, threadId, notificationId, rowId, text, startTime, isRetry)
        } catch (e: IllegalStateException) {
            Result.failure()
        }
    }

    class Factory(
        val pushNotificationRepository: PushNotificationsRepository
    ) : DelegateWorkerFactory {
        override fun create(appContext: Context, params: WorkerParameters): ListenableWorker =
            PushReplyWorker(appContext, params, pushNotificationRepository)
    }
}
