/*
 * Room data access for comment attachment rows: inserts replace by primary key, lookups go by
 * comment uuid, comment id, attachment id or uuid, and a partial update and two deletes change
 * rows by key. Flow queries are not suspend functions; Room emits again whenever the queried
 * tables change.
 */
package com.cytefen.android.repositories.conversations.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cytefen.android.repositories.conversations.db.relation.AttachmentWithComment
import kotlinx.coroutines.flow.Flow

@Dao
interface AsyncCommentAttachmentDao {
    /**
     * Replaces any row whose primary key already exists, so reinserting an attachment overwrites
     * its status and timestamp.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAttachments(attachments: List<CommentAttachmentDatabaseItem>)

    @Query("SELECT * FROM comment_attachments WHERE comment_uuid = :commentUuid")
    suspend fun getAttachmentsByCommentUuid(commentUuid: String): List<AttachmentWithComment>

    /**
     * Looks attachments up by the comment's comment_id through the join, and selects only
     * attachment columns so the result maps like the single-table queries.
     */
    @Query(
        "SELECT comment_attachments.* FROM comment_attachments INNER JOIN comments " +
            "ON comment_attachments.comment_uuid = comments.uuid " +
            "WHERE comments.comment_id = :commentId"
    )
    fun getAttachmentsFlowByCommentId(commentId: Long): Flow<List<AttachmentWithComment>>

    @Query("SELECT * FROM comment_attachments WHERE comment_uuid = :commentUuid")
    fun getAttachmentsFlowByCommentUuid(commentUuid: String): Flow<List<AttachmentWithComment>>

    @Query("SELECT * FROM comment_attachments WHERE id = :attachmentId")
    suspend fun getAttachmentById(attachmentId: Long): CommentAttachmentDatabaseItem

    /**
     * Returns null when no attachment has that uuid.
     */
    @Query("SELECT * FROM comment_attachments WHERE attachment_uuid = :attachmentUuid")
    suspend fun getAttachmentWithCommentByUuid(attachmentUuid: String): AttachmentWithComment?

    @Query("SELECT count(*) FROM comment_attachments WHERE attachment_status IN(:statuses)")
    suspend fun getAttachmentCountByStatus(vararg statuses: CommentAttachmentDatabaseItem.AttachmentStatus): Int

    /**
     * Strict comparison: with a threshold of 1000, a row stamped 999 is returned and one stamped
     * 1000 is not.
     */
    @Query(
        "SELECT * FROM comment_attachments INNER JOIN comments " +
            "ON comment_attachments.comment_uuid = comments.uuid " +
            "WHERE last_updated_at_timestamp < :expirationTimeThreshold"
    )
    suspend fun getObsoleteAttachments(expirationTimeThreshold: Long): List<AttachmentWithComment>

    /**
     * Room matches the row by the primary key in the update class and writes only the columns that
     * class declares.
     */
    @Update(entity = CommentAttachmentDatabaseItem::class)
    suspend fun updateStatus(updateCommentAttachmentDatabaseItem: UpdateCommentAttachmentDatabaseItem)

    @Query("DELETE FROM comment_attachments WHERE attachment_uuid in (:attachmentUuids)")
    suspend fun deleteAttachments(vararg attachmentUuids: String): Int

    @Query("DELETE FROM comment_attachments WHERE id in (:attachmentIds)")
    suspend fun deleteAttachments(vararg attachmentIds: Long): Int
}
