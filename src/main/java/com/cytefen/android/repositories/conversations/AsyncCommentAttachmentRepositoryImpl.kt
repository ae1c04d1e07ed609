/*
 * Keeps comment attachments in the Room database and uploads them to the server one at a time.
 * Submitting or retrying marks the chosen attachments IN_PROGRESS and queues an upload task. Each
 * upload goes through submitCommentAttachmentRemoteRequest, which streams the local file and
 * records SUCCESS with the server id, or records FAILED and sends a failure notification. Deletion
 * always removes the local files before the database rows. Attachments older than seven days count
 * as obsolete and can be deleted in bulk.
 */
package com.cytefen.android.repositories.conversations

import android.content.Context
import android.net.Uri
import com.cytefen.android.apiclientprovider.StreamedHttpRequestBody
import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.logger.Logger
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.conversations.data.AsyncCommentAttachmentTaskDataSource
import com.cytefen.android.repositories.conversations.data.UploadCommentAttachment
import com.cytefen.android.repositories.conversations.db.AsyncCommentAttachmentDao
import com.cytefen.android.repositories.conversations.db.AsyncConversationsDao
import com.cytefen.android.repositories.conversations.db.CommentAttachmentDatabaseItem
import com.cytefen.android.repositories.conversations.db.UpdateCommentAttachmentDatabaseItem
import com.cytefen.android.repositories.conversations.db.relation.AttachmentWithComment
import com.cytefen.android.repositories.conversations.db.relation.getCommentAttachmentList
import com.cytefen.android.repositories.conversations.db.relation.toCommentAttachmentList
import com.cytefen.android.repositories.conversations.db.toPendingComment
import com.cytefen.android.util.getSinglePartAttachmentContentDisposition
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

class AsyncCommentAttachmentRepositoryImpl(
    private val authProvider: AuthProvider,
    private val roomDatabase: CytefenRoomDatabase,
    private val asyncCommentAttachmentTaskDataSource: AsyncCommentAttachmentTaskDataSource,
    private val applicationContext: Context,
    val sharedPreferencesProvider: SharedPreferencesProvider,
    private val defaultDispatcher: CoroutineDispatcher,
    private val getCurrentTime: () -> Long
) : AsyncCommentAttachmentRepository {

    /**
     * Fetched from the database on every access rather than held in a field; asyncConversationsDao
     * below works the same way.
     */
    internal val asyncCommentAttachmentDao: AsyncCommentAttachmentDao
        get() = roomDatabase.asyncCommentAttachmentDao()

    val asyncConversationsDao: AsyncConversationsDao
        get() = roomDatabase.asyncConversationsDao()

    /**
     * A null Retrofit means no authenticated client could be built, so the call stops here before
     * any request is made.
     */
    @Throws(IllegalStateException::class)
    internal fun getConversationApiService(retrofit: Retrofit?): ConversationsApiService {
        retrofit ?: throw IllegalStateException("AsyncAddComment - not logged in")
        return retrofit.create(ConversationsApiService::class.java)
    }

    /**
     * A non-empty token selects the work-apps client built from that token. A null or empty token
     * falls back to the client for the current token.
     */
    internal fun getRetrofit(workAppsContextToken: String?): Retrofit? {
        return if (!workAppsContextToken.isNullOrEmpty()) {
            authProvider.getWorkAppsRetrofit(workAppsContextToken)
        } else {
            authProvider.getRetrofitForCurrentToken(false)
        }
    }

    /**
     * True when at least one attachment is past the seven-day threshold used by
     * getObsoleteAttachments.
     */
    override suspend fun containsObsoleteAttachments(): Boolean = getObsoleteAttachments().isNotEmpty()

    suspend fun getObsoleteAttachments(): List<CommentAttachment> {
        // The cutoff is the current time minus 604,800,000 ms. For example, a clock of
        // 1,000,000,000 gives a threshold of 395,200,000, which is passed to the DAO query.
        val timeThreshold = getCurrentTime() - TimeUnit.DAYS.toMillis(7L)
        return asyncCommentAttachmentDao.getObsoleteAttachments(timeThreshold).toCommentAttachmentList()
    }

    override fun getAttachmentsFlowByCommentUuid(commentUuid: String): Flow<List<CommentAttachment>> {
        // Each list the DAO flow emits is mapped to domain objects, so collectors see every change
        // to the stored rows.
        return asyncCommentAttachmentDao.getAttachmentsFlowByCommentUuid(commentUuid).map { list ->
            list.toCommentAttachmentList()
        }
    }

    override fun getAttachmentsFlowByCommentId(commentId: Long): Flow<List<CommentAttachment>> {
        return asyncCommentAttachmentDao.getAttachmentsFlowByCommentId(commentId).map { list ->
            list.toCommentAttachmentList()
        }
    }

    suspend fun getAttachmentsByCommentUuid(commentUuid: String): List<CommentAttachment> {
        return asyncCommentAttachmentDao.getAttachmentsByCommentUuid(commentUuid).toCommentAttachmentList()
    }

    override suspend fun deleteAttachmentById(attachmentId: Long) {
        // An unknown id makes this a silent no-op.
        val commentAttachment = asyncCommentAttachmentDao.getAttachmentById(attachmentId) ?: return

        // Delete the file
        val uri = Uri.parse(commentAttachment.uri)
        asyncCommentAttachmentTaskDataSource.deleteLocalAttachmentFiles(listOf(uri))

        // Delete the DB record
        asyncCommentAttachmentDao.deleteAttachments(attachmentId)
    }

    override suspend fun deleteAttachmentsByCommentUuid(commentUuid: String) {
        // If the comment has no attachments, deleteAttachments is called with an empty argument
        // list.
        val commentAttachmentDatabaseItem = asyncCommentAttachmentDao.getAttachmentsByCommentUuid(commentUuid)
        deleteAttachments(*commentAttachmentDatabaseItem.toCommentAttachmentList().toTypedArray())
    }

    override suspend fun updateCommentAttachmentSubmissionStatus(
        commentAttachmentUuid: String,
        attachmentId: Long,
        attachmentStatus: AttachmentInfo.AttachmentStatus
    ) {
        // The domain status is converted to its stored form, and the row is stamped with the
        // current time.
        asyncCommentAttachmentDao.updateStatus(
            UpdateCommentAttachmentDatabaseItem(
                commentAttachmentUuid,
                attachmentId,
                attachmentStatus.toPendingCommentStatus(),
                getCurrentTime()
            )
        )
    }

    override suspend fun retrySubmitCommentAttachments(commentId: Long, workAppsContextToken: String?) {
        // Nothing happens if the comment is not found or its attachment list is null. Only
        // attachments whose stored status is FAILED are re-queued.
        asyncConversationsDao.getCommentWithAttachmentsByCommentId(commentId)?.let { commentWithAttachments ->
            commentWithAttachments.commentAttachmentDatabaseItems?.let { attachmentList ->
                val failedAttachmentList = attachmentList.filter { commentAttachmentDatabaseItem ->
                    commentAttachmentDatabaseItem.attachmentStatus == CommentAttachmentDatabaseItem.AttachmentStatus.FAILED
                }
                updateAttachmentStatusAndEnqueueUploadTask(workAppsContextToken, failedAttachmentList.map { it.attachmentUuid })
            }
        }
    }

    override suspend fun submitAllCommentAttachments(commentUuid: String, workAppsContextToken: String?) {
        return withContext(defaultDispatcher) {
            // Takes every attachment of the comment, whatever its status. An empty list queues no
            // task.
            getAttachmentsByCommentUuid(commentUuid).map { it.attachmentUuid }
                .takeIf { it.isNotEmpty() }
                ?.let { updateAttachmentStatusAndEnqueueUploadTask(workAppsContextToken, it) }
        }
    }

    suspend fun updateAttachmentStatusAndEnqueueUploadTask(
        workAppsContextToken: String?,
        attachmentUuids: List<String>
    ) {
        return withContext(defaultDispatcher) {
            // Statuses are set to IN_PROGRESS before the task is queued, so
            // getUnsubmittedAttachmentCount already counts these attachments while they wait.
            attachmentUuids.forEach { updateCommentAttachmentSubmissionStatus(it, attachmentStatus = AttachmentInfo.AttachmentStatus.IN_PROGRESS) }
            // A non-empty token produces a WorkAppSync input that carries the token. Otherwise the
            // Async input holds only the uuids.
            val uploadTaskInput = if (!workAppsContextToken.isNullOrEmpty()) {
                UploadCommentAttachment.WorkAppSync(attachmentUuids, workAppsContextToken)
            } else {
                UploadCommentAttachment.Async(attachmentUuids)
            }
            asyncCommentAttachmentTaskDataSource.enqueueUploadCommentAttachmentTask(uploadTaskInput)
        }
    }

    @Throws(Exception::class)
    override suspend fun submitCommentAttachmentRemoteRequest(attachmentId: String, workAppsContextToken: String?) {
        return withContext(defaultDispatcher) {
            // The argument is looked up as an attachment uuid. A missing row throws
            // IllegalArgumentException here, outside the try, so no FAILED status or notification
            // is recorded for it.
            val attachmentWithComment = requireNotNull(asyncCommentAttachmentDao.getAttachmentWithCommentByUuid(attachmentId)) { "Attachment Id not found in DB" }
            val attachmentDatabaseItem = attachmentWithComment.commentAttachmentDatabaseItem
            try {
                // The request body is streamed from the local uri, using the stored mime type.
                val streamBody = StreamedHttpRequestBody(applicationContext, Uri.parse(attachmentDatabaseItem.uri), attachmentDatabaseItem.mimeType)
                val contentDispositionHeader = attachmentDatabaseItem.filename.getSinglePartAttachmentContentDisposition(attachmentDatabaseItem.mimeType)
                val commentDatabaseItem = attachmentWithComment.commentDatabaseItem
                // The server call needs the comment's server id. A comment with no id throws
                // IllegalStateException inside the try, so it is handled as a failed upload.
                val commentAttachmentResponse = commentDatabaseItem.commentId?.let { commentId ->
                    rawApiCall {
                        getConversationApiService(getRetrofit(workAppsContextToken)).submitCommentAttachment(
                            commentDatabaseItem.sheetId,
                            commentId,
                            streamBody,
                            contentDispositionHeader
                        )
                    }
                } ?: throw IllegalStateException("Comment Id not found for attachment")

                Logger.d("AsyncCommentAttachment - submission $attachmentId - submission succeeded")
                // On success the server's attachment id is stored with the SUCCESS status. A
                // response without a result throws, and that is also caught below and marked
                // FAILED.
                commentAttachmentResponse.commentAttachmentResult?.let {
                    updateCommentAttachmentSubmissionStatus(attachmentId, it.id, AttachmentInfo.AttachmentStatus.SUCCESS)
                } ?: throw NullPointerException("CommentAttachmentResult is null for $attachmentId")
            } catch (e: Exception) {
                // Every exception marks the attachment FAILED, reports it and is rethrown. Only a
                // CallException also logs its error code.
                if (e is CallException) Logger.d("AsyncCommentAttachment - submission $attachmentId - submission failed (${e.errorCode})")
                updateCommentAttachmentSubmissionStatus(attachmentId, attachmentStatus = AttachmentInfo.AttachmentStatus.FAILED)
                // The work-apps flag passed on is true exactly when a non-empty token was used for
                // the call.
                reportAttachmentUploadFailure(attachmentId, !workAppsContextToken.isNullOrEmpty())
                throw e
            }
        }
    }

    override suspend fun getUnsubmittedAttachmentCount(): Int {
        // Counts every row that has not reached SUCCESS: failed, queued and pending attachments
        // together.
        return asyncCommentAttachmentDao.getAttachmentCountByStatus(
            *arrayOf(
                CommentAttachmentDatabaseItem.AttachmentStatus.FAILED,
                CommentAttachmentDatabaseItem.AttachmentStatus.IN_PROGRESS,
                CommentAttachmentDatabaseItem.AttachmentStatus.PENDING
            )
        )
    }

    override suspend fun deleteLocalObsoleteAttachments(): Int {
        // Returns the number of rows deleted, or 0 when nothing is obsolete.
        return getObsoleteAttachments().takeIf { it.isNotEmpty() }?.let { list ->
            deleteAttachments(*list.toTypedArray())
        } ?: 0
    }

    override suspend fun deleteFailedAttachmentsByCommentId(commentId: Long) {
        // Nothing happens if the comment or its attachment list is missing. Only attachments with
        // a FAILED domain status are deleted.
        asyncConversationsDao.getCommentWithAttachmentsByCommentId(commentId)?.run {
            getCommentAttachmentList()?.filter {
                it.attachmentInfo.attachmentStatus == AttachmentInfo.AttachmentStatus.FAILED
            }?.let { deleteAttachments(*it.toTypedArray()) }
        }
    }

    suspend fun deleteAttachments(vararg commentAttachments: CommentAttachment): Int {
        // Local files are located from attachmentInfo.url and deleted first. The rows are then
        // removed by uuid, and the DAO's result is returned.
        val uriList = commentAttachments.map { Uri.parse(it.attachmentInfo.url) }
        asyncCommentAttachmentTaskDataSource.deleteLocalAttachmentFiles(uriList)

        return asyncCommentAttachmentDao.deleteAttachments(*commentAttachments.map { it.attachmentUuid }.toTypedArray())
    }

    internal suspend fun reportAttachmentUploadFailure(attachmentUuid: String, isWorkApps: Boolean): Unit = withContext(defaultDispatcher) {
        asyncCommentAttachmentTaskDataSource.let { }
        // An unknown uuid sends no notification.
        asyncCommentAttachmentDao.getAttachmentWithCommentByUuid(attachmentUuid)?.let { attachmentWithComment ->
            val pendingComment = getPendingCommentById(attachmentWithComment)

            // The notification is skipped when the stored monitoredThreadId equals the parent
            // thread id of the failed comment.
            if (sharedPreferencesProvider.monitoredThreadId != pendingComment.parentThreadId) {
                asyncCommentAttachmentTaskDataSource.createAndSendNotificationUrl(
                    pendingComment,
                    attachmentUuid,
                    attachmentWithComment.commentAttachmentDatabaseItem.documentIdForUri!!,
                    attachmentWithComment.commentAttachmentDatabaseItem.personaIdForUri,
                    isWorkApps
                )
            }
        }
    }

    /**
     * Converts only the comment half of the relation; the attachment half is not used.
     */
    internal fun getPendingCommentById(attachmentWithComment: AttachmentWithComment): PendingComment =
        attachmentWithComment.commentDatabaseItem.toPendingComment()
}
