/*
 * Schedules one run of DeleteAsyncCommentAndAttachmentsWorker under a fixed unique name that also
 * serves as its tag.
 */
package com.cytefen.android.repositories.conversations.data

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cytefen.android.repositories.conversations.work.DeleteAsyncCommentAndAttachmentsWorker

class AsyncConversationTaskDataSourceImpl(
        private val workManager: WorkManager
) : AsyncConversationTaskDataSource {

    override fun enqueueAttachmentAndCommentCleanUpTask() {

        val myWorkRequest = OneTimeWorkRequest.Builder(DeleteAsyncCommentAndAttachmentsWorker::class.java)
                .addTag("async_comment_and_attachment_deletion")
                .build()
        // With APPEND_OR_REPLACE, a new run queues after a pending cleanup instead of running
        // alongside it, and replaces one that failed or was cancelled.
        workManager.enqueueUniqueWork(
                "async_comment_and_attachment_deletion",
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                myWorkRequest
        )
    }
}
