/*
 * Converts joined attachment-and-comment rows into CommentAttachment models. The list function
 * maps each element through the single-item converter, which takes ids from both embedded rows and
 * builds an AttachmentInfo describing the file.
 */
@file:JvmName("AttachmentWithCommentKt")

package com.cytefen.android.repositories.conversations.db.relation

import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.repositories.conversations.CommentAttachment
import com.cytefen.android.repositories.conversations.db.toAttachmentStatus

fun List<AttachmentWithComment>.toCommentAttachmentList(): List<CommentAttachment> {
    return map {
        it.toCommentAttachment()
    }
}

fun AttachmentWithComment.toCommentAttachment(): CommentAttachment {
    // A null commentId or parentThreadId on the comment row becomes 0L. The comment's sheetId goes
    // into both CommentAttachment and AttachmentInfo, and the stored status is mapped with
    // toAttachmentStatus.
    return CommentAttachment(
            commentAttachmentDatabaseItem.attachmentUuid,
            commentAttachmentDatabaseItem.commentUuid,
            commentDatabaseItem.commentId ?: 0L,
            commentDatabaseItem.parentThreadId ?: 0L,
            commentDatabaseItem.sheetId,
            AttachmentInfo(
                    commentAttachmentDatabaseItem.id,
                    commentDatabaseItem.sheetId,
                    commentAttachmentDatabaseItem.name,
                    mimeType = commentAttachmentDatabaseItem.mimeType,
                    uri = commentAttachmentDatabaseItem.uri,
                    attachmentStatus = commentAttachmentDatabaseItem.attachmentStatus.toAttachmentStatus()
            )
    )
}
