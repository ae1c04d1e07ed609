package com.cytefen.android.repositories.conversations

import com.cytefen.android.framework.model.AttachmentInfo
import kotlinx.coroutines.flow.Flow

/**
 * Abstraction layer for Comment Attachment data source
 * Note: Does not correspond to a http resource requiring CRUD operations. Use for submitting&pulling comment attachment data
 * to the storage that is shared across the whole application
 */
interface AsyncCommentAttachmentRepository {

    /**
     * Performs a delete operation for the failed comment attachments that are associated with the passed in comment id
     * @param commentId the id of the comment that the failed comment attachments should be deleted for
     */
    suspend fun deleteFailedAttachmentsByCommentId(commentId: Long)

    /**
     * Get a flow of a list of attachments for the comment associated with the passed in comment id
     * @param commentId the id of the comment that should be looked up for attachments
     * @returns a flow of a list of CommentAttachment
     */
    fun getAttachmentsFlowByCommentId(commentId: Long): Flow<List<CommentAttachment>>

    /**
     * Get a flow of a list of attachments for the comment associated with the passed in comment uuid
     * @param commentUuid the uuid of the comment that should be looked up for attachments
     * @returns a flow of a list of CommentAttachment
     */
    fun getAttachmentsFlowByCommentUuid(commentUuid: String): Flow<List<CommentAttachment>>

    /**
     * Gets the number of unsubmitted attachments in the storage layer
     */
    suspend fun getUnsubmittedAttachmentCount(): Int

    /**
     * Retries the submission of the attachments in the local storage layer that belong to the comment
     * with the given comment id.
     * @param commentId the comment id that attachments should be retried with
     * @param workAppsContextToken the work apps context token of the user
     */
    suspend fun retrySubmitCommentAttachments(commentId: Long, workAppsContextToken: String?)

    /**
     * Attempts to submit all comment attachments in the local storage layer by comment uuid.
     * @param commentUuid the uuid of the comment whose attachments should be submitted
     * @param workAppsContextToken the work apps context token
     * @see CommentAttachmentDatabaseItem if further details are needed
     */
    suspend fun submitAllCommentAttachments(commentUuid: String, workAppsContextToken: String?)

    /**
     * Attempts to perform a attachment submission
     * @param attachmentId the id of the attachment that should be submitted
     * @param workAppsContextToken the token of the work apps context
     * @see CommentAttachmentDatabaseItem if further details are needed
     *
     * @throws Exception if there was an error during the submission of the attachment
     */
    @Throws(Exception::class)
    suspend fun submitCommentAttachmentRemoteRequest(attachmentId: String, workAppsContextToken: String?)

    /**
     * Updates the local (submission) status of the comment attachment with corresponding comment attachment uuid and
     * comment attachment id and attachment status.
     * @param commentAttachmentUuid the uuid of the comment attachment
     * @param attachmentStatus the new status of the submission
     */
    suspend fun updateCommentAttachmentSubmissionStatus(commentAttachmentUuid: String,
                                                        attachmentId: Long = 0L,
                                                        attachmentStatus: AttachmentInfo.AttachmentStatus)

    /**
     * Returns true if there are any obsolete comment attachments in the local storage layer.
     * @return true if there are any obsolete comment attachments in the local storage layer, false otherwise
     */
    suspend fun containsObsoleteAttachments(): Boolean

    /**
     * Delete all obsolete comment attachments in the local storage layer.
     * @return the number of obsolete comment attachments that were deleted in the local storage layer.
     */
    suspend fun deleteLocalObsoleteAttachments(): Int

    /**
     * Performs a delete operation for a comment attachment that is associated with the passed in comment uuid
     * @param commentUuid the uuid of the comment that the comment attachment should be deleted for
     */
    suspend fun deleteAttachmentsByCommentUuid(commentUuid: String)

    /**
     * Deletes a comment attachment by the passed in attachment id
     * @param attachmentId - the id of the attachment that should be deleted from its associated comment
     */
    suspend fun deleteAttachmentById(attachmentId: Long)
}
