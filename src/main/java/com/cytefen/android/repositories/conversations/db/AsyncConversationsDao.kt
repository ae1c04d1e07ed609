/*
 * Room data access for pending comment rows: relation reads return each comment with its
 * attachments, inserts replace by primary key, and three partial updates each write a different
 * column set by uuid. A status of 'SUCCESS' separates posted rows from those still pending, in
 * progress or failed.
 */
package com.cytefen.android.repositories.conversations.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cytefen.android.repositories.conversations.db.relation.CommentWithAttachments

@Dao
interface AsyncConversationsDao {
    @Transaction
    @Query("SELECT * FROM comments WHERE sheet_id = :sheetId ORDER BY created_at ASC")
    suspend fun getAllCommentsWithAttachments(sheetId: Long): List<CommentWithAttachments>

    @Transaction
    @Query("SELECT * FROM comments WHERE comment_id = :commentId")
    suspend fun getCommentWithAttachmentsByCommentId(commentId: Long): CommentWithAttachments

    @Transaction
    @Query("SELECT * FROM comments WHERE sheet_id = :sheetId AND parentThreadId = :parentThreadId AND status != 'SUCCESS'")
    suspend fun getPendingCommentsWithAttachmentsForThread(
        sheetId: Long,
        parentThreadId: Long
    ): List<CommentWithAttachments>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPendingComment(comment: CommentDatabaseItem)

    @Query("DELETE FROM comments WHERE uuid = :uuid")
    suspend fun deleteSubmission(uuid: String)

    @Query("DELETE FROM comments WHERE sheet_id = :sheetId AND status != 'SUCCESS'")
    suspend fun deleteSheetPendingComments(sheetId: Long)

    /**
     * Returns null when no row has that uuid.
     */
    @Query("SELECT * FROM comments WHERE uuid = :uuid")
    suspend fun getCommentById(uuid: String): CommentDatabaseItem?

    @Query("SELECT * FROM comments WHERE status = 'SUCCESS'")
    suspend fun getObsoleteComments(): List<CommentDatabaseItem>

    @Update(entity = CommentDatabaseItem::class)
    suspend fun updateComment(update: UpdateCommentDatabaseItem)

    @Update(entity = CommentDatabaseItem::class)
    suspend fun updateConversation(update: UpdateConversationDatabaseItem)

    /**
     * Writes only status, leaving commentId and parentThreadId untouched, unlike the two updates
     * above.
     */
    @Update(entity = CommentDatabaseItem::class)
    suspend fun updateCommentStatus(update: UpdateCommentDatabaseItemStatus)
}
