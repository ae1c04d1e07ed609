/*
 * Partial-update shape for updateCommentStatus: Room finds the comment by uuid and overwrites only
 * status.
 */
package com.cytefen.android.repositories.conversations.db

import androidx.room.ColumnInfo

data class UpdateCommentDatabaseItemStatus(
    @ColumnInfo(name = "uuid")
    val uuid: String,

    @ColumnInfo(name = "status")
    val status: CommentDatabaseItem.CommentDatabaseItemStatus
)
