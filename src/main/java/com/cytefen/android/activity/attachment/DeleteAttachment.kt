/*
 * Suspends until the repository deletes the attachment by id; any exception reaches the caller.
 */
package com.cytefen.android.activity.attachment

import com.cytefen.android.model.Attachment

suspend fun deleteAttachment(activity: AttachmentListActivity, attachment: Attachment) {
    activity.asyncCommentAttachmentRepository.deleteAttachmentById(attachment.id)
}
