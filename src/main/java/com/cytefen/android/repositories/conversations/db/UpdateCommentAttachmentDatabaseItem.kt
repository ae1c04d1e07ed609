package com.cytefen.android.repositories.conversations.db

import androidx.room.ColumnInfo

/**
 * Room selects the row by primary key attachmentUuid. The other three columns are overwritten.
 */
data class UpdateCommentAttachmentDatabaseItem(
    @ColumnInfo(name = "attachmentUuid")
    val attachmentUuid: String,
    val id: Long,

    @ColumnInfo(name = "attachmentStatus")
    val attachmentStatus: CommentAttachmentDatabaseItem.AttachmentStatus,

    @ColumnInfo(name = "lastUpdatedAt")
    val lastUpdatedAt: Long
)
