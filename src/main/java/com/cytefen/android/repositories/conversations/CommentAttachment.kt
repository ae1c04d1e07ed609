/*
 * Pairs an attachment's uuid with its comment, thread and sheet identifiers and its attachment
 * info.
 */
package com.cytefen.android.repositories.conversations

import com.cytefen.android.framework.model.AttachmentInfo

data class CommentAttachment(
    val attachmentUuid: String,
    val commentUuid: String,
    val commentId: Long,
    val commentThreadId: Long,
    val sheetId: Long,
    val attachmentInfo: AttachmentInfo
)
