/*
 * Removes obsolete asynchronous comments and their attachments from local storage as a WorkManager
 * job. The conversations repository first reports whether anything obsolete exists, and only then
 * are attachments and comments deleted. The job's result therefore shows whether a cleanup took
 * place. Factory passes both repositories to each worker it creates.
 */
package com.cytefen.android.repositories.conversations.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.cytefen.android.framework.di.DelegateWorkerFactory
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteAsyncCommentAndAttachmentsWorker(
        appContext: Context,
        params: WorkerParameters,
        private val asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository,
        private val asyncConversationsRepository: AsyncConversationsRepository,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO) : CoroutineWorker(appContext, params) {

    /**
     * The check and both deletions run on the injected dispatcher, which is IO unless another is
     * given.
     */
    override suspend fun doWork() = withContext(dispatcher) {
        // If nothing is obsolete, no deletion runs and the job reports failure, so success always
        // means a cleanup was carried out.
        if (asyncConversationsRepository.containsObsoleteCommentsOrAttachments()) {
            // Attachments are removed before comments, and an exception from either call is not
            // caught here.
            asyncCommentAttachmentRepository.deleteLocalObsoleteAttachments()
            asyncConversationsRepository.deleteLocalObsoleteComments()
            Result.success()
        } else {
            Result.failure()
        }
    }

    /**
     * Builds each worker with both repositories and leaves the dispatcher at its IO default.
     */
    class Factory(
            private val asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository,
            private val asyncConversationsRepository: AsyncConversationsRepository)
        : DelegateWorkerFactory {
        override fun create(appContext: Context, params: WorkerParameters): ListenableWorker {
            return DeleteAsyncCommentAndAttachmentsWorker(
                    appContext, params, asyncCommentAttachmentRepository, asyncConversationsRepository)
        }
    }
}
