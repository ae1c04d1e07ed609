package com.cytefen.android.repositories.conversations.db

import androidx.room.ColumnInfo

/**
 * Selects by uuid. Sets commentId, parentThreadId and status together.
 */
data class UpdateConversationDatabaseItem(
    @ColumnInfo(name = "uuid")
    val uuid: String,

    @ColumnInfo(name = "commentId")
    val commentId: Long,

    @ColumnInfo(name = "parentThreadId")
    val parentThreadId: Long,

    @ColumnInfo(name = "status")
    val status: CommentDatabaseItem.CommentDatabaseItemStatus
)
