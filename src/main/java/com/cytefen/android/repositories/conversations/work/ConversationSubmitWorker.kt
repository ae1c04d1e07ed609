/*
 * Submits a pending asynchronous conversation comment to the server as a WorkManager job, using
 * the submission UUID from the input data. The repository performs the request and returns a
 * WorkStatus, which doWork maps to a WorkManager result. After too many runs, doWork asks the
 * repository to mark the comment failed instead of submitting. Factory supplies the repository
 * when a worker is created.
 */
package com.cytefen.android.repositories.conversations.work

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.cytefen.android.framework.di.DelegateWorkerFactory
import com.cytefen.android.repositories.WorkStatus
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConversationSubmitWorker(
        appContext: Context,
        params: WorkerParameters,
        private val asyncConversationsRepository: AsyncConversationsRepository,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO) : CoroutineWorker(appContext, params) {

    @SuppressLint("VisibleForTests")
    override suspend fun doWork(): Result = withContext(dispatcher) {
        // Without the UUID there is nothing to submit, so the job ends as a permanent failure
        // rather than a retry.
        val asyncConversationSubmissionUuidString = inputData.getString("async_conversation_submission_uuid")
                ?: return@withContext Result.failure()

        // runAttemptCount starts at 0, so counts 0 to 3 submit; on the fifth run (count 4) the
        // comment is marked failed and no retry is requested.
        if (runAttemptCount > 3) {
            asyncConversationsRepository.markPendingCommentFailed(asyncConversationSubmissionUuidString)
            return@withContext Result.failure()
        }

        return@withContext try {
            val workStatus = asyncConversationsRepository.submitCommentRemoteRequest(asyncConversationSubmissionUuidString, runAttemptCount)
            // Only RETRY makes WorkManager schedule another run, which raises runAttemptCount
            // toward the limit above; any status besides SUCCESS or RETRY ends the work as failed.
            when (workStatus) {
                WorkStatus.SUCCESS -> Result.success()
                WorkStatus.RETRY -> Result.retry()
                else -> Result.failure()
            }
        } catch (exception: IllegalStateException) {
            Result.failure()
        }
    }

    /**
     * Builds each worker with the shared repository and leaves the dispatcher at its IO default.
     */
    class Factory(
            private val asyncConversationsRepository: AsyncConversationsRepository)
        : DelegateWorkerFactory {
        override fun create(appContext: Context, params: WorkerParameters): ListenableWorker {
            return ConversationSubmitWorker(
                    appContext, params, asyncConversationsRepository)
        }
    }
}
