/*
 * Backs a discussion panel that lists comment threads for one row or sheet under a selectable
 * filter (ROW, SHEET or ALL). Threads are copied from the holder's grid under a read lock, sorted,
 * reversed and then filtered by the current filter on a background dispatcher. New threads are
 * routed to a row or a sheet by the filter; when attachments are enabled, an async submission
 * first yields a uuid that ties the upload to the created thread's first comment. Switching
 * filters saves the authoring box state under the old filter and restores the new one's before
 * refreshing, and the filter survives recreation through the saved-state bundle.
 */
package com.cytefen.android.activity.discussion

import android.content.ContentResolver
import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.cytefen.android.activity.attachment.UploadingFileEntry
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.CommentThreadHolder
import com.cytefen.android.model.DefaultComparator.ForCommentThread
import com.cytefen.android.model.ReportGrid
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.model.WorkAppsContext
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import com.cytefen.android.repositories.conversations.ConversationsRepository
import com.cytefen.android.util.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommentThreadListViewModel : ConversationsViewModel {
    /**
     * Backing field for selectedFilter; the constructor assigns it through the setter, so it is
     * set before any getter runs.
     */
    private lateinit var selectedFilterFilter: CommentThreadsFilter
    private lateinit var itemFactoryImpl: ViewModelItemFactory

    // Authoring box state saved per filter, indexed by filter ordinal
    private val authoringBoxStateCache = arrayOfNulls<AuthoringBoxStateSnapshot>(CommentThreadsFilter.values().size)

    constructor(
        _resources: Resources,
        _commentThreadHolder: CommentThreadHolder,
        defaultFilter: CommentThreadsFilter,
        _callback: Callback,
        savedInstanceState: Bundle?,
        conversationsRepository: ConversationsRepository,
        accountInfoRepository: AccountInfoRepository,
        asyncConversationsRepository: AsyncConversationsRepository,
        asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository,
        metricsProvider: MetricsProvider,
        contentResolver: ContentResolver,
        maxUploadSizeInBytes: Long
    ) : super(
        _resources,
        _commentThreadHolder,
        _callback,
        savedInstanceState,
        conversationsRepository,
        accountInfoRepository,
        asyncConversationsRepository,
        asyncCommentAttachmentRepository,
        metricsProvider,
        true,
        contentResolver,
        maxUploadSizeInBytes
    ) {
        // Marks the conversation for defaultFilter as viewed, even when the bundle restores a
        // different filter.
        updatelastViewedConversation(defaultFilter)
        // The bundle holds the filter's ordinal, e.g. a saved 2 picks values()[2]; with no bundle
        // or no key, the default's ordinal is used.
        selectedFilter = CommentThreadsFilter.values()[savedInstanceState?.getInt(FILTER_KEY, defaultFilter.ordinal) ?: defaultFilter.ordinal]

        itemFactoryImpl = createItemFactory(selectedFilter)
    }

    var selectedFilter: CommentThreadsFilter
        get() = selectedFilterFilter
        private set(value) {
            selectedFilterFilter = value
        }

    val filter: CommentThreadsFilter
        get() = selectedFilter

    /**
     * Returns a copy taken under the engine's read lock so callers can iterate after the lock is
     * released; finally unlocks even if reading throws.
     */
    fun getAllCommentThreads(): List<CommentThread> {
        val engineWrapper = _commentThreadHolder.grid.getSheetEngineWrapper()

        engineWrapper.lockForRead()
        try {
            return _commentThreadHolder.grid.getAllCommentThreads().toList()
        } finally {
            engineWrapper.unlockForRead()
        }
    }

    override val itemFactory: ViewModelItemFactory
        get() = itemFactoryImpl

    /**
     * Runs in the view model's context; the authoring text is cleared and the list reloaded only
     * if the add succeeds, since an exception skips those steps and resetErrorState.
     */
    suspend fun addCommentThread(text: String) {
        withContext(viewModelScope.coroutineContext) {
            when (selectedFilter) {
                CommentThreadsFilter.ROW -> addCommentThreadForRow(text)
                CommentThreadsFilter.SHEET, CommentThreadsFilter.ALL -> addCommentThreadForSheet(text)
            }
            authoringboxText = ""

            doLoadFromModel()
        }

        resetErrorState()
    }

    /**
     * uuidString stays empty when attachments are disabled, and the method returns before it would
     * be used. The listener and upload are tied to the thread's first comment, the one just
     * created from text.
     */
    suspend fun addCommentThreadForRow(text: String) {
        var uuidString = ""
        if (areAttachmentsEnabled()) {
            val savedAttachmentData = getSavedCommentAttachmentData()
            uuidString = asyncConversationsRepository.submitRowConversation(
                _commentThreadHolder.definingSheetId,
                _commentThreadHolder.holderId,
                getCommentData(text),
                savedAttachmentData,
                _commentThreadHolder.grid.gridCallFactory.documentIdForUri,
                (_commentThreadHolder.grid.gridCallFactory as? WorkAppsContext)?.personaIdForUri
            )
        }

        val commentThread = makeAddCommentThreadCall(text)
        updateLastViewedConversationForRow(_commentThreadHolder.holderId, commentThread.lastCommentedAt)

        if (!areAttachmentsEnabled()) return

        attachmentUpdateListenerByCommentUuid(uuidString, commentThread)
        val commentId = commentThread.comments.first().id
        submitAttachmentWithCoroutineScope(uuidString, commentId, commentThread)
    }

    /**
     * Same flow as the row variant, but submits against the defining sheet and updates that
     * sheet's last viewed time.
     */
    suspend fun addCommentThreadForSheet(text: String) {
        var uuidString = ""
        if (areAttachmentsEnabled()) {
            val savedAttachmentData = getSavedCommentAttachmentData()
            uuidString = asyncConversationsRepository.submitSheetConversation(
                _commentThreadHolder.definingSheetId,
                getCommentData(text),
                savedAttachmentData,
                _commentThreadHolder.grid.gridCallFactory.documentIdForUri,
                (_commentThreadHolder.grid.gridCallFactory as? WorkAppsContext)?.personaIdForUri
            )
        }

        val commentThread = makeAddCommentThreadCallForSheet(text)
        updateLastViewedConversationForSheet(_commentThreadHolder.definingSheetId, commentThread.lastCommentedAt)

        if (!areAttachmentsEnabled()) return

        attachmentUpdateListenerByCommentUuid(uuidString, commentThread)
        val commentId = commentThread.comments.first().id
        submitAttachmentWithCoroutineScope(uuidString, commentId, commentThread)
    }

    suspend fun makeAddCommentThreadCall(text: String): CommentThread {
        // A null result from await throws NullPointerException here.
        return _commentThreadHolder.addCommentThread(text).await()!!
    }

    suspend fun makeAddCommentThreadCallForSheet(text: String): CommentThread {
        val threadHolder = _commentThreadHolder
        // Requires the holder's grid to be a SheetGrid; any other grid fails the cast with
        // ClassCastException.
        return (threadHolder.grid as SheetGrid).addCommentThread(text).await()!!
    }

    override suspend fun loadCommentThreads(): List<CommentThread> {
        // The filter is read once before switching dispatchers, so a filter change during the load
        // does not affect this result.
        val filter = selectedFilter

        return withContext(Dispatchers.Default) {
            val commentThreads = getSortedCommentThreads()
            when (filter) {
                // ROW keeps threads owned by this holder; SHEET keeps threads owned by a
                // SheetGrid; ALL keeps every thread.
                CommentThreadsFilter.ROW -> commentThreads.filter { it.holder == _commentThreadHolder }
                CommentThreadsFilter.SHEET -> commentThreads.filter { it.holder is SheetGrid }
                CommentThreadsFilter.ALL -> commentThreads
            }
        }
    }

    /**
     * The list is sorted ascending by ForCommentThread and returned as a reversed view, so it
     * comes out in the comparator's reverse order.
     */
    internal fun getSortedCommentThreads() =
        getAllCommentThreads().sortedWith(ForCommentThread()).asReversed()

    override val contextHeaderText: String
        get() {
            val threadHolder = _commentThreadHolder

            return when (selectedFilter) {
                CommentThreadsFilter.ROW -> threadHolder.getRowHeaderString()
                CommentThreadsFilter.SHEET, CommentThreadsFilter.ALL -> threadHolder.getSheetHeaderString()
            }
        }

    /**
     * The elvis binds only to rowIsEditable: a non-report grid with the SHEET or ALL filter uses
     * sheetIsEditable, while ROW or a ReportGrid uses rowIsEditable, falling back to false when it
     * is null.
     */
    override val isEditable
        get() = if (_commentThreadHolder.grid !is ReportGrid && selectedFilter != CommentThreadsFilter.ROW)
            sheetIsEditable else rowIsEditable ?: false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(FILTER_KEY, selectedFilter.ordinal)
    }

    /**
     * Only the ALL filter passes true as the factory's first flag.
     */
    fun createItemFactory(selectedFilter: CommentThreadsFilter): ViewModelItemFactory =
        ViewModelItemFactory(selectedFilter == CommentThreadsFilter.ALL, false)

    /**
     * ALL updates no timestamp.
     */
    fun updatelastViewedConversation(selectedFilter: CommentThreadsFilter) {
        when (selectedFilter) {
            CommentThreadsFilter.ROW -> updateLastViewedConversationForRow()
            CommentThreadsFilter.SHEET -> updateLastViewedConversationForSheet()
            CommentThreadsFilter.ALL -> {}
        }
    }

    fun updateLastViewedConversationForRow() {
        val holder = _commentThreadHolder
        val grid = holder.grid
        val rowId = holder.holderId
        // Returns early when the grid refuses a timestamp update for this row id; otherwise the
        // row's newest comment time is recorded.
        if (!grid.canUpdateLastViewedTimestampForSheet(rowId)) return

        updateLastViewedConversationForRow(rowId, grid.getMaxLastCommentedAt(rowId))
    }

    fun updateLastViewedConversationForSheet() {
        val holder = _commentThreadHolder
        val grid = holder.grid
        val sheetId = holder.definingSheetId
        if (!grid.canUpdateLastViewedTimestampForSheet(sheetId)) return

        updateLastViewedConversationForSheet(sheetId, grid.getMaxLastCommentedAt(sheetId))
    }

    /**
     * Order matters: the snapshot is stored under the old filter's ordinal before selectedFilter
     * changes, and the item list is emptied before the new filter's state is restored. A filter
     * with no snapshot gets empty text, no editing state and no attachments. The unread indicator
     * is disabled only for ALL.
     */
    fun changeFilter(newFilter: CommentThreadsFilter, currentText: String?) {
        if (selectedFilter == newFilter) return

        updatelastViewedConversation(newFilter)

        clearPollingQueue()

        authoringBoxStateCache[selectedFilter.ordinal] = AuthoringBoxStateSnapshot(
            currentText ?: "",
            editingCommentState,
            uploadingAttachmentList.value
        )
        viewModelItemsLiveData.value = listOf()

        selectedFilter = newFilter
        canShowUnreadDiscussionIndicator = newFilter != CommentThreadsFilter.ALL
        editingCommentState = authoringBoxStateCache[newFilter.ordinal]?.editingState
        authoringboxText = authoringBoxStateCache[newFilter.ordinal]?.text ?: ""
        setUploadAttachmentList(authoringBoxStateCache[newFilter.ordinal]?.pendingAttachments ?: listOf())
        itemFactoryImpl = createItemFactory(newFilter)

        // Publishes UI state computed after the new filter is set, so isEditable reflects it.
        uiStateLiveData.value = UiState(
            null,
            true,
            false,
            isEditable,
            authoringBoxState,
            selectedPosition
        )

        refreshViewModel()
    }

    /**
     * Monitoring hooks do nothing in this view model.
     */
    override fun startMonitoringConversation() {}

    override fun stopMonitoringConversation() {}

    /**
     * Collects pending comments of the defining sheet that still have an uploading attachment and
     * matches each to a thread by parentThreadId; comments whose thread is not found are skipped.
     */
    override suspend fun startAttachmentUpdateListener() {
        val commentThreads = getSortedCommentThreads()
        val pendingComments = asyncConversationsRepository.getAllPendingComments(
            _commentThreadHolder.definingSheetId
        ).filter { comment ->
            comment.attachments.any { it.isUploading }
        }

        pendingComments.map { comment ->
            val commentThread = commentThreads.find { it.id == comment.parentThreadId }
            comment.commentId to commentThread
        }.forEach { (commentId, commentThread) ->
            commentThread?.let {
                attachmentUpdateListenerByCommentId(commentId, it)
            }
        }
    }

    /**
     * Returns without action when no thread contains the given comment id; otherwise registers a
     * listener for every comment in that thread.
     */
    fun updateCommentThreadAttachmentStatus(threadTopCommentId: Long) {
        val commentThread = getSortedCommentThreads().find { commentThread ->
            commentThread.comments.any { comment -> comment.id == threadTopCommentId }
        } ?: return

        commentThread.comments.map { comment -> comment.id }.forEach { commentId ->
            attachmentUpdateListenerByCommentId(commentId, commentThread)
        }
    }

    /**
     * Authoring box contents saved for one filter so switching back restores them.
     */
    class AuthoringBoxStateSnapshot(
        val text: String,
        val editingState: ConversationsViewModel.EditingCommentState?,
        val pendingAttachments: List<UploadingFileEntry>
    )

    companion object {
        /**
         * Bundle key under which the selected filter's ordinal is stored.
         */
        const val FILTER_KEY = "filter"
    }
}
