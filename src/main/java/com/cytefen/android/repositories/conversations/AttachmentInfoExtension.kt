package com.cytefen.android.repositories.conversations

import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.repositories.conversations.db.CommentAttachmentDatabaseItem

/**
 * Extension function to convert AttachmentStatus from AttachmentInfo.AttachmentStatus (network model)
 * to CommentAttachmentDatabaseItem.AttachmentStatus (database model)
 * @return the CommentAttachmentDatabaseItem.AttachmentStatus
 */
fun AttachmentInfo.AttachmentStatus.toPendingCommentStatus(): CommentAttachmentDatabaseItem.AttachmentStatus = when(this) {
    // This when has no else branch, so adding a network status stops compilation until it is
    // mapped to a database status here.
    AttachmentInfo.AttachmentStatus.PENDING -> CommentAttachmentDatabaseItem.AttachmentStatus.PENDING
    AttachmentInfo.AttachmentStatus.IN_PROGRESS -> CommentAttachmentDatabaseItem.AttachmentStatus.IN_PROGRESS
    AttachmentInfo.AttachmentStatus.SUCCESS -> CommentAttachmentDatabaseItem.AttachmentStatus.SUCCESS
    AttachmentInfo.AttachmentStatus.FAILED -> CommentAttachmentDatabaseItem.AttachmentStatus.FAILED
    AttachmentInfo.AttachmentStatus.NONE -> CommentAttachmentDatabaseItem.AttachmentStatus.PENDING // NONE is treated as PENDING
}
