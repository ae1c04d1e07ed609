/*
 * Runs one queued comment-attachment submission in the background through WorkManager. doWork
 * reads a submission uuid and an optional token from the input data, passes them to the
 * repository's remote submit, and then reports an upload metric. The nested Factory holds the
 * repository and metrics provider and builds a worker for each run, leaving the dispatcher at its
 * Dispatchers.IO default.
 */
package com.cytefen.android.repositories.conversations.work

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.cytefen.android.framework.di.DelegateWorkerFactory
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommentAttachmentSubmitWorker constructor(
    appContext: Context,
    params: WorkerParameters,
    private val asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository,
    private val metricsProvider: MetricsProvider,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork() = withContext(dispatcher) {
        // Without a submission uuid there is nothing to submit, so the work fails at once and the
        // repository is never called.
        val submissionUuid = inputData.getString("async_comment_attachment_submission_uuid")
                ?: return@withContext Result.failure()
        val workappToken = inputData.getString("async_comment_attachment_workapp_token")

        return@withContext try {
            asyncCommentAttachmentRepository.submitCommentAttachmentRemoteRequest(
                submissionUuid,
                workappToken
            )

            // The metric is reported only after the submit returns without throwing. If reporting
            // fails, the error is logged and handled with the same token rule as a failed submit.
            try {
                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.COMMENT_ATTACHMENT_UPLOADED))
                return@withContext Result.success()
            } catch (e: Exception) {
                Logger.e(e.message)
                return@withContext if (workappToken.isNullOrEmpty()) {
                    Result.failure()
                } else {
                    Result.success()
                }
            }
        } catch (e: Exception) {
            Logger.e(e.message)
            // A null or empty token makes the error a final Result.failure. With a token present,
            // the error is only logged and the work still reports success. No branch returns
            // Result.retry, so WorkManager does not rerun it either way.
            return@withContext if (workappToken.isNullOrEmpty()) {
                Result.failure()
            } else {
                Result.success()
            }
        }
    }

    class Factory(
        private val asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository,
        private val metricsProvider: MetricsProvider
    ) : DelegateWorkerFactory {
        override fun create(
            appContext: Context,
            params: WorkerParameters
        ): ListenableWorker {
            return CommentAttachmentSubmitWorker(
                appContext,
                params,
                asyncCommentAttachmentRepository,
                metricsProvider
            )
        }
    }
}
