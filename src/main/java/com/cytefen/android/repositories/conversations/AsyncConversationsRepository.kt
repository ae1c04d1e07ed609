package com.cytefen.android.repositories.conversations

import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.apiclientprovider.dto.attachments.CommentAttachmentData
import com.cytefen.android.repositories.WorkStatus

/**
 * Abstraction layer for Work data source
 * Note: Does not correspond to a http resource requiring CRUD operations. Use for submitting&pulling work related data
 * to the storage that is shared across the whole application
 */
interface AsyncConversationsRepository {

    /**
     * Performs Submit comment request
     */
    suspend fun submitSheetConversation(
        sheetId: Long,
        commentData: CommentData,
        attachments: List<CommentAttachmentData>,
        documentIdForUri: String?,
        personaIdForUri: String?,
    ): String

    /**
     * Performs Submit comment request for a new conversation on a row. It takes the same inputs as
     * submitSheetConversation plus parentId, the id the new thread is anchored under.
     * documentIdForUri and personaIdForUri may be null, and are what
     * CommentAttachmentData.toDatabaseItem stores on each attachment row.
     */
    suspend fun submitRowConversation(
        sheetId: Long,
        parentId: Long,
        commentData: CommentData,
        attachments: List<CommentAttachmentData>,
        documentIdForUri: String?,
        personaIdForUri: String?,
    ): String

    /**
     * Performs Submit comment reply request
     */
    suspend fun submitComment(
        sheetId: Long,
        threadId: Long,
        commentData: CommentData,
        attachments: List<CommentAttachmentData>,
        documentIdForUri: String?,
        personaIdForUri: String?,
    ): String

    /**
     * Gets a list of [PendingComment]s that should be displayed over
     * the conversation thread with the given id. This includes all comments that are still "pending" (i.e. not
     * submitted yet) as well as comments which failed at the last submission attempt.
     * @param sheetId the id of the sheet that the parent conversation belongs to
     * @param parentThreadId the id of the conversation thread whose submitted, pending and
     * failed comments should be overlaid
     * @return list of pending and failed [PendingComment]s
     */
    suspend fun getPendingCommentsForThread(sheetId: Long, parentThreadId: Long): List<PendingComment>

    /**
     * Gets all pending and failed comments for a sheet, both those submitted as replies to an existing conversation
     * and those submitted as new conversation threads
     * @param sheetId the id of the sheet to get pending and failed comments for
     * @return list of pending and failed [PendingComment]s
     */
    suspend fun getAllPendingComments(sheetId: Long): List<PendingComment>

    /**
     * Marks the locally pending comment with the given UUID as successfully submitted.
     * @param pendingCommentUuid the unique identifier of the locally pending comment
     */
    suspend fun markPendingCommentSuccess(pendingCommentUuid: String, commentId: Long, parentThreadId: Long = 0L)

    /**
     * Marks a locally pending comment as failed
     * @param pendingCommentUuid the uuid of the pending comment
     */
    suspend fun markPendingCommentFailed(pendingCommentUuid: String)

    /**
     * Submits the comment request to the remote repository
     * @param pendingCommentUuid The comment uuid of the LocallyPendingWorkDatabaseItem
     * @param runAttemptCount The run attempt count of the current worker initiating the comment submission
     */
    suspend fun submitCommentRemoteRequest(
        pendingCommentUuid: String,
        runAttemptCount: Int
    ): WorkStatus

    /**
     * Returns true if any of the pending text and attachment work items contains an obsolete comment or attachment.
     * @return Boolean, true if there is any work item that contains obsolete comment or obsolete attachment id
     */
    suspend fun containsObsoleteCommentsOrAttachments(): Boolean

    /**
     * Delete any pending work item that contains obsolete comment.
     * @return Int, the number of pending work items that were deleted that contained the obsolete comment id
     */
    suspend fun deleteLocalObsoleteComments(): Int

    /**
     * Executes the obsolete attachments clean up
     */
    fun executeObsoleteAttachmentsCleanUp()

    /**
     * Clear all tasks that have not yet been submitted for this sheet ID
     * @param sheetId id of the sheet
     */
    fun clearPendingSubmissionsForSheet(sheetId: Long)
}
