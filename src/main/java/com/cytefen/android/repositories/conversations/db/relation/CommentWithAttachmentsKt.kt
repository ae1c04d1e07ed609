/*
 * Turns CommentWithAttachments relation results into PendingComment or CommentAttachment models,
 * with a missing commentId or parentThreadId defaulting to 0L. The list function delegates each
 * item to toPendingComment.
 */
@file:JvmName("CommentWithAttachmentsKt")

package com.cytefen.android.repositories.conversations.db.relation

import com.cytefen.android.repositories.conversations.CommentAttachment
import com.cytefen.android.repositories.conversations.PendingComment
import com.cytefen.android.repositories.conversations.db.toAttachmentInfo
import com.cytefen.android.repositories.conversations.db.toAttachmentInfoList

fun List<CommentWithAttachments>.toPendingCommentAttachmentList(): List<PendingComment> {
    return map {
        it.toPendingComment()
    }
}

fun CommentWithAttachments.toPendingComment(): PendingComment {
    // The comment's sheetId is passed to toAttachmentInfoList so the attachment infos are built
    // with the sheet of their parent comment.
    return PendingComment(
            commentDatabaseItem.uuid,
            commentDatabaseItem.commentId ?: 0L,
            commentDatabaseItem.parentThreadId ?: 0L,
            commentDatabaseItem.rowId,
            commentDatabaseItem.sheetId,
            commentDatabaseItem.comment,
            commentAttachmentDatabaseItems.toAttachmentInfoList(commentDatabaseItem.sheetId)
    )
}

/**
 * Yields one CommentAttachment per attachment row, each repeating the parent comment's ids and
 * sheetId. A comment with no attachments gives an empty list.
 */
fun CommentWithAttachments.getCommentAttachmentList(): List<CommentAttachment> {
    return commentAttachmentDatabaseItems.map {
        val sheetId = commentDatabaseItem.sheetId
        CommentAttachment(
                it.attachmentUuid,
                it.commentUuid,
                commentDatabaseItem.commentId ?: 0L,
                commentDatabaseItem.parentThreadId ?: 0L,
                sheetId,
                it.toAttachmentInfo(sheetId)
        )
    }
}
