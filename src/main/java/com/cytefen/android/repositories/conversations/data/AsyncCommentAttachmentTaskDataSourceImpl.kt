/*
 * Schedules comment attachment uploads through WorkManager, posts a deep-link notification about
 * an attachment's comment, and deletes local attachment copies. Both upload variants build
 * requests through getUploadOneTimeWorkRequest, so each request runs CommentAttachmentSubmitWorker
 * with the attachment uuid as input, needs a connected network and carries one shared tag. Async
 * uploads become independent unique works keyed by uuid, while WorkAppSync uploads form one
 * sequential chain carrying a context token. Deletion resolves each URI's last path segment inside
 * the local attachments directory and reports failures as non-fatal metrics.
 */
package com.cytefen.android.repositories.conversations.data

import android.content.Context
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.cytefen.android.framework.providers.ActionableNotificationProvider
import com.cytefen.android.framework.providers.AppSettingsProvider
import com.cytefen.android.framework.providers.LocalDataInfoProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.R
import com.cytefen.android.repositories.conversations.PendingComment
import com.cytefen.android.repositories.conversations.work.CommentAttachmentSubmitWorker
import com.cytefen.android.util.UriUtilCommon
import java.io.File

class AsyncCommentAttachmentTaskDataSourceImpl(
        private val workManager: WorkManager,
        private val notificationProvider: ActionableNotificationProvider,
        private val localDataInfoProvider: LocalDataInfoProvider,
        private val metricsProvider: MetricsProvider,
        private val applicationContext: Context,
        private val appSettingsProvider: AppSettingsProvider
) : AsyncCommentAttachmentTaskDataSource {

    override fun enqueueUploadCommentAttachmentTask(uploadCommentAttachment: UploadCommentAttachment) {
        // An empty list enqueues nothing; this guard also keeps the WorkAppSync branch from
        // calling first() on an empty request list, which would throw.
        if (uploadCommentAttachment.attachmentUuids.isEmpty()) {
            return
        }

        when (uploadCommentAttachment) {
            is UploadCommentAttachment.Async -> {
                // Each uuid is its own unique work name; with APPEND_OR_REPLACE, enqueuing a uuid
                // whose work is still pending appends after it, while failed or cancelled work is
                // replaced.
                uploadCommentAttachment.attachmentUuids.forEach {
                    workManager.enqueueUniqueWork(
                            it,
                            ExistingWorkPolicy.APPEND_OR_REPLACE,
                            getUploadOneTimeWorkRequest(it)
                    )
                }
            }

            is UploadCommentAttachment.WorkAppSync -> {
                // Every request carries the same context token, and the chain is not unique work,
                // so it is not deduplicated against earlier enqueues.
                val requests = uploadCommentAttachment.attachmentUuids.map { uuid ->
                    getUploadOneTimeWorkRequest(uuid, uploadCommentAttachment.workAppsContextToken)
                }

                var workContinuation =
                        workManager.beginWith(requests.first())

                // Index 0 already started the chain, so for uuids [a, b, c] this builds a, then b,
                // then c, and each step runs only after the previous one succeeds.
                requests.indices.forEach { index ->
                    if (index > 0) {
                        workContinuation = workContinuation.then(requests[index])
                    }
                }
                workContinuation.enqueue()
            }
        }
    }

    override fun createAndSendNotificationUrl(
        pendingCommentInfo: PendingComment,
        attachmentUuid: String,
        documentIdForUri: String,
        personaIdForUri: String?,
        isWorkApps: Boolean
    ) {
        val resources = applicationContext.resources
        val title = resources.getString(R.string.attachment_upload_notification_title)
        val ellipsis = resources.getString(R.string.attachment_upload_notification_ellipsis)

        // Notification body is the comment text, truncated to 60 characters
        val text = pendingCommentInfo.commentBody.text
        // For example, a 61-character text keeps its first 60 characters plus the ellipsis string,
        // while 60 characters or fewer pass unchanged.
        val body = if (text.length > 60) "${text.substring(0, 60)}$ellipsis" else text

        // The deep link is built from the document, parent thread, comment and row ids, with both
        // server URLs passed alongside isWorkApps.
        val url = UriUtilCommon.createNotificationUrl(
                documentIdForUri,
                pendingCommentInfo.parentThreadId,
                pendingCommentInfo.commentId,
                pendingCommentInfo.rowId,
                personaIdForUri,
                isWorkApps,
                appSettingsProvider.serverUrl,
                appSettingsProvider.workAppsServerUrl,
        )

        notificationProvider.sendNotificationWithDeeplink(
                applicationContext,
                title,
                body,
                ActionableNotificationProvider.Channel.FailedCommentItemUpload,
                NotificationCompat.PRIORITY_MAX,
                9111,
                attachmentUuid,
                url
        )

    }

    /**
     * The token is null for Async requests through the default value.
     */
    private fun getUploadOneTimeWorkRequest(
            fileUuid: String,
            workAppsContextToken: String? = null
    ) = OneTimeWorkRequest.Builder(CommentAttachmentSubmitWorker::class.java)
            .setInputData(
                workDataOf(
                    "async_comment_attachment_submission_uuid" to fileUuid,
                    "async_comment_attachment_workapp_token" to workAppsContextToken
                )
            )
            .setConstraints(
                Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            )
            .addTag("async_comment_attachment_submission")
            .build()

    override suspend fun deleteLocalAttachmentFiles(fileUris: List<Uri>): Boolean {
        // An empty list returns false even though no deletion failed.
        if (fileUris.isEmpty()) {
            return false
        }

        var allFilesDeleted = true
        val localFileDirectory = localDataInfoProvider.localCommentAttachmentsBaseDir
        fileUris
            .map {
                // Only the last path segment is used, so a URI ending in photo.jpg resolves to
                // photo.jpg inside the local attachments directory.
                it.lastPathSegment
            }
            .forEach { uriLastPathSegment ->
                if (uriLastPathSegment.isNullOrEmpty()) {
                    val exception =
                        IllegalArgumentException("Comment attachment filename was null or empty.")
                    metricsProvider.reportNonFatal(exception, exception.message!!)
                } else {
                    val fileToDelete = File(localFileDirectory, uriLastPathSegment)
                    // A file that does not exist counts as a failure; delete() is attempted only
                    // when it exists.
                    if (!fileToDelete.exists() || !fileToDelete.delete()){
                        allFilesDeleted = false

                        val exception =
                            IllegalArgumentException("Comment attachment file could not be deleted.")
                        metricsProvider.reportNonFatal(exception, exception.message!!)
                    }
                }
            }

        return allFilesDeleted
    }
}
