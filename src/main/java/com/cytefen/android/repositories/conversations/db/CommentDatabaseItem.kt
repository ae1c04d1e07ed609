package com.cytefen.android.repositories.conversations.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cytefen.android.repositories.conversations.PendingComment

/**
 * uuid is the primary key. id is a plain column.
 */
@Entity(tableName = "comments")
data class CommentDatabaseItem(
    val id: Long,

    @ColumnInfo(name = "rowId")
    val rowId: Long,

    @ColumnInfo(name = "parentId")
    val parentId: Long,

    @ColumnInfo(name = "parentThreadId")
    val parentThreadId: Long?,

    @ColumnInfo(name = "sheet_id")
    val sheetId: Long,

    @ColumnInfo(name = "body")
    val comment: String?,

    @ColumnInfo(name = "created_at")
    val createdTimestamp: Long,

    @ColumnInfo(name = "status")
    val status: CommentDatabaseItemStatus,

    @ColumnInfo(name = "comment_id")
    val commentId: Long?,

    @PrimaryKey
    val uuid: String
) {

    enum class CommentDatabaseItemStatus { PENDING, IN_PROGRESS, SUCCESS, FAILED }

    /**
     * id is always 0 and created_at is the construction time. commentId defaults to 0 rather than
     * null.
     */
    constructor(pendingComment: PendingComment, status: CommentDatabaseItemStatus, commentId: Long = 0) : this(
        0,
        pendingComment.rowId,
        pendingComment.parentId,
        pendingComment.parentThreadId,
        pendingComment.sheetId,
        pendingComment.commentBody,
        System.currentTimeMillis(),
        status,
        commentId,
        pendingComment.uuid
    )
}

/**
 * A null commentId or parentThreadId becomes 0. parentId, status and created_at are not carried
 * over.
 */
fun CommentDatabaseItem.toPendingComment(): PendingComment =
    PendingComment(
        uuid = this.uuid,
        commentId = this.commentId ?: 0,
        parentThreadId = this.parentThreadId ?: 0,
        rowId = this.rowId,
        sheetId = this.sheetId,
        commentBody = this.comment
    )
