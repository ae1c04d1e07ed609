package com.cytefen.android.repositories.conversations

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.framework.model.AttachmentInfo

/**
 * A comment stored on the device until it is posted, with its attachments. A comment id or parent
 * thread id of 0 means there is none yet.
 */
data class PendingComment(
    val uuid: String,
    val commentId: Long,
    val parentThreadId: Long,
    val rowId: Long?,
    val sheetId: Long,
    val commentBody: CommentData,
    val attachments: List<AttachmentInfo> = emptyList()
)
