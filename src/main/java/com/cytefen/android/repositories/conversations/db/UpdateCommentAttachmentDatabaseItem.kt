package com.cytefen.android.repositories.conversations.db

import androidx.room.ColumnInfo

/**
 * Room selects the row by primary key id. The other three columns are overwritten.
 */
data class UpdateCommentAttachmentDatabaseItem(
    @ColumnInfo(name = "attachment_uuid")
    val attachmentUuid: String,
    val id: Long,

    @ColumnInfo(name = "attachment_status")
    val attachmentStatus: CommentAttachmentDatabaseItem.AttachmentStatus,

    @ColumnInfo(name = "last_updated_at_timestamp")
    val lastUpdatedAt: Long
)
