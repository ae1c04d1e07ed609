/*
 * Narrows the shared conversations view model to one comment thread: the thread list it loads
 * holds only that thread, and new replies are added to it. When attachments are enabled, adding a
 * comment first records a pending comment with its attachment data, then submits the text, stamps
 * the last-viewed time and starts following the upload by the pending uuid. Otherwise the model is
 * simply reloaded. Thread monitoring is kept in shared preferences as the selected thread's id.
 */
package com.cytefen.android.activity.discussion

import android.content.ContentResolver
import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.CommentThreadHolder
import com.cytefen.android.model.Row
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.model.WorkAppsContext
import com.cytefen.android.model.addComment
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import com.cytefen.android.repositories.conversations.ConversationsRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.filter

/** View model for the details of a single selected comment thread. */
class CommentThreadDetailsViewModel(
    _resources: Resources,
    _commentThreadHolder: CommentThreadHolder,
    val _selectedCommentThread: CommentThread,
    _callback: Callback,
    savedBundle: Bundle?,
    conversationsRepository: ConversationsRepository,
    accountInfoRepository: AccountInfoRepository,
    asyncConversationsRepository: AsyncConversationsRepository,
    asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository,
    metricsProvider: MetricsProvider,
    contentResolver: ContentResolver,
    _maxUploadSizeInBytes: Long,
    val sharedPreferencesProvider: SharedPreferencesProvider
) : ConversationsViewModel(
    _resources,
    _commentThreadHolder,
    _callback,
    savedBundle,
    conversationsRepository,
    accountInfoRepository,
    asyncConversationsRepository,
    asyncCommentAttachmentRepository,
    metricsProvider,
    false,
    contentResolver,
    _maxUploadSizeInBytes
) {
    /**
     * Items in the detail view hide the thread footer but show timestamps.
     */
    private val itemFactoryImpl: ViewModelItemFactory = ViewModelItemFactory(
        shouldShowThreadFooter = false,
        shouldShowTimestamp = true
    )
    public override val itemFactory: ViewModelItemFactory
        get() = itemFactoryImpl

    /**
     * For a Row holder, a null rowIsEditable counts as not editable; any other holder uses
     * sheetIsEditable.
     */
    override val isEditable: Boolean
        get() = if (_commentThreadHolder is Row) rowIsEditable ?: false else sheetIsEditable

    /** The id of the thread's first comment, which the thread list scrolls back to. */
    val selectedParentComment: Long
        get() = _selectedCommentThread.comments.firstOrNull()?.id ?: 0L

    override val contextHeaderText: String
        get() = _commentThreadHolder.getRowHeaderString()

    /**
     * The body runs in the view model scope's coroutine context. The order of steps matters: the
     * pending record must exist before its uuid is given to the listener, and the submitted
     * comment's id is needed for the upload.
     */
    suspend fun addComment(text: String) {
        withContext(viewModelScope.coroutineContext) {
            val pendingCommentUuid: String

            if (areAttachmentsEnabled()) {
                val attachmentData = getSavedCommentAttachmentData()
                // submits and saves a comment as a pending comment with attachments
                pendingCommentUuid = asyncConversationsRepository.submitComment(
                    _selectedCommentThread.definingSheetId,
                    _selectedCommentThread.id,
                    getCommentData(text),
                    attachments = attachmentData,
                    documentIdForUri = _selectedCommentThread.grid.gridCallFactory.documentIdForUri,
                    personaIdForUri = (_commentThreadHolder.grid.gridCallFactory as? WorkAppsContext)?.personaIdForUri
                )
            } else {
                // The uuid is only read in the attachment branch below, which checks the same
                // condition.
                pendingCommentUuid = ""
            }

            // The returned comment supplies the modification date and the id used in the following
            // steps.
            val submittedComment = submitComment(text)

            // This records the new comment's modification date as the last viewed point for the
            // thread's sheet or row.
            updateLastViewedConversation(submittedComment)

            // With attachments, listens for attachment updates and submits the attachments for the comment
            if (areAttachmentsEnabled()) {
                // The listener follows the pending uuid, while the upload is tied to the submitted
                // comment's id.
                attachmentUpdateListener(pendingCommentUuid)
                submitAttachmentWithCoroutineScope(
                    pendingCommentUuid,
                    submittedComment.id,
                    _selectedCommentThread
                )
            } else doLoadFromModel()

            // This is reached only when every earlier step returns without throwing.
            resetErrorState()
        }
    }

    /**
     * Emissions are dropped while any attachment of the comment is still PENDING. An empty list
     * passes the filter. The collecting coroutine ends when viewModelScope is cancelled.
     */
    fun attachmentUpdateListener(commentUuid: String) {
        viewModelScope.launch {
            asyncCommentAttachmentRepository.getAttachmentsFlowByCommentUuid(commentUuid)
                .cancellable()
                .filter {
                    !it.any { commentAtt ->
                        commentAtt.attachmentInfo.attachmentStatus == AttachmentInfo.AttachmentStatus.PENDING
                    }
                }
                .collect {
                    updateUiForCommentWithAttachment(_selectedCommentThread, it, this)
                }
        }
    }

    /**
     * The comment is added to the selected thread through the holder's grid.
     */
    suspend fun submitComment(text: String): Comment {
        return _selectedCommentThread.addComment(text, _commentThreadHolder.grid)
    }

    /** Retrieves a list that contains only the selected comment thread. */
    override suspend fun loadCommentThreads(): List<CommentThread> = listOf(_selectedCommentThread)

    /**
     * The type check reads the thread's own holder, but the ids come from _commentThreadHolder. A
     * holder that is neither a SheetGrid nor a Row updates nothing.
     */
    fun updateLastViewedConversation(comment: Comment) {
        val grid = _selectedCommentThread.holder

        grid.takeIf { it is SheetGrid }?.let {
            updateLastViewedConversationForSheet(_commentThreadHolder.definingSheetId, comment.modificationDate)
        }

        grid.takeIf { it is Row }?.let {
            updateLastViewedConversationForRow(_commentThreadHolder.holderId, comment.modificationDate)
        }
    }

    /**
     * A listener is restarted for each pending comment of this thread that still has an uploading
     * attachment, for example after the screen is recreated.
     */
    override suspend fun startAttachmentUpdateListener() {
        asyncConversationsRepository.getPendingCommentsForThread(
            _selectedCommentThread.definingSheetId,
            _selectedCommentThread.id
        )
            .filter { it.attachments.any { list -> list.isUploading } }
            .map { it.commentId }
            .forEach { attachmentUpdateListenerByCommentId(it, _selectedCommentThread) }
    }

    override fun startMonitoringConversation() {
        // The stored id marks this thread as the one currently being monitored.
        sharedPreferencesProvider.monitoredThreadId = _selectedCommentThread.id
    }

    override fun stopMonitoringConversation() {
        // Writing 0L clears the monitored thread.
        sharedPreferencesProvider.monitoredThreadId = 0L
    }
}
