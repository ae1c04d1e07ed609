package com.cytefen.android.repositories.conversations.db

import androidx.room.ColumnInfo

/**
 * Selects the comment by uuid and sets its commentId and status.
 */
data class UpdateCommentDatabaseItem(
    @ColumnInfo(name = "uuid")
    val uuid: String,

    @ColumnInfo(name = "commentId")
    val commentId: Long,

    @ColumnInfo(name = "status")
    val status: CommentDatabaseItem.CommentDatabaseItemStatus
)
