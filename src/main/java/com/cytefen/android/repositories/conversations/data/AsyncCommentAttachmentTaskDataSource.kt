/*
 * Defines the contract for scheduling comment attachment uploads, posting a deep-link notification
 * about an attachment's comment, and deleting local attachment files with a Boolean result.
 */
package com.cytefen.android.repositories.conversations.data

import android.net.Uri
import com.cytefen.android.repositories.conversations.PendingComment

interface AsyncCommentAttachmentTaskDataSource {
    fun enqueueUploadCommentAttachmentTask(uploadCommentAttachment: UploadCommentAttachment)

    fun createAndSendNotificationUrl(
        pendingCommentInfo: PendingComment,
        attachmentUuid: String,
        documentIdForUri: String,
        personaIdForUri: String?,
        isWorkApps: Boolean
    )

    suspend fun deleteLocalAttachmentFiles(fileUris: List<Uri>): Boolean
}
