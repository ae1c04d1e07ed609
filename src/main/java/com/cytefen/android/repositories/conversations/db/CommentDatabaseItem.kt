package com.cytefen.android.repositories.conversations.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.repositories.conversations.PendingComment
import java.util.UUID

/**
 * A comment waiting in async_conversations to be posted; uuid is the primary key. A sheet comment
 * has neither rowId nor parentThreadId, a row comment has rowId, a reply has parentThreadId.
 */
@Entity(tableName = "async_conversations")
data class CommentDatabaseItem(
    @PrimaryKey
    val uuid: String = UUID.randomUUID().toString(),
    val sheetId: Long,
    val rowId: Long? = null,
    val parentThreadId: Long? = null,
    val commentId: Long? = null,
    val comment: CommentData,
    val status: CommentDatabaseItemStatus = CommentDatabaseItemStatus.PENDING
) {

    enum class CommentDatabaseItemStatus { PENDING, IN_PROGRESS, SUCCESS, FAILED }

    /**
     * commentId defaults to 0 rather than null.
     */
    constructor(pendingComment: PendingComment, status: CommentDatabaseItemStatus, commentId: Long = 0) : this(
        pendingComment.uuid,
        pendingComment.sheetId,
        pendingComment.rowId,
        pendingComment.parentThreadId,
        commentId,
        pendingComment.commentBody,
        status
    )
}

/**
 * A null commentId or parentThreadId becomes 0. status is not carried over.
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
