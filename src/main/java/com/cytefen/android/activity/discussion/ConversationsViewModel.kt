/*
 * Turns one holder's comment threads (for a row or a sheet) into the CommentViewModel items the
 * screen shows. It publishes the items through viewModelItemsLiveData and the screen state through
 * uiStateLiveData. A full load builds items for threads that already hold comments and a loading
 * placeholder for the rest. Threads put on threadToLoadChannel are refreshed one at a time by the
 * loop started in init. pollingGeneration counts loads and is passed along with queued threads.
 * The authoring box state (text, the edited comment, the waiting attachments and their composition
 * state) lives here too, and survives recreation through onSaveInstanceState and the saved Bundle.
 */
package com.cytefen.android.activity.discussion

import android.content.ContentResolver
import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.AttachmentUploadStream
import com.cytefen.android.activity.attachment.FileEntry
import com.cytefen.android.activity.attachment.UploadingFileEntry
import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.apiclientprovider.dto.attachments.CommentAttachmentData
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.CommentThreadHolder
import com.cytefen.android.model.Row
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import com.cytefen.android.repositories.conversations.CommentAttachment
import com.cytefen.android.repositories.conversations.ConversationsRepository
import com.cytefen.android.util.await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Base of the conversation screens' view models: loads the holder's comment threads into list
 * items, loads each thread's comments when its row shows, and keeps the authoring box (text, the
 * comment being edited, the attachments waiting to be posted).
 */
abstract class ConversationsViewModel(
    val _resources: Resources,
    val _commentThreadHolder: CommentThreadHolder,
    val _callback: Callback,
    savedInstanceState: Bundle?,
    val conversationsRepository: ConversationsRepository,
    val accountInfoRepository: AccountInfoRepository,
    val asyncConversationsRepository: AsyncConversationsRepository,
    val asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository,
    val metricsProvider: MetricsProvider,
    var canShowUnreadDiscussionIndicator: Boolean,
    val contentResolver: ContentResolver,
    val maxUploadSizeInBytes: Long
) : ViewModel() {

    /**
     * index is the comment's position in the item list; it reaches the screen as
     * editingCommentIndex.
     */
    class EditingCommentState(val comment: Comment, val index: Int)

    /**
     * generation is handed on to CommentsLoadedAction together with the thread.
     */
    class PollingEntry(val thread: CommentThread, val generation: Int)

    /** The comment being edited when the screen was saved, restored once the items are loaded. */
    class SavedEditingState(val commentId: Long, val text: String?, val parentId: Long)

    /**
     * Sorts the server errors of a load: an expired login, a locked account, an object that is
     * gone. [handle] is false for any other error.
     */
    open class ViewModelApiErrorHandler {
        /**
         * Subclasses override only the hooks they need. By default the hooks do nothing, a missing
         * object counts as not handled, and a needed welcome screen counts as handled.
         */
        open fun onAccountLocked(callException: CallException) {}
        open fun onServerUnauthorized(callException: CallException) {}
        open fun onObjectNotFound(): Boolean = false
        open fun onWelcomeScreenNeeded(): Boolean = true

        /**
         * The checks run in order, so a 401 with error code 2001 reaches onAccountLocked and never
         * onServerUnauthorized, and any other 401 is handled as unauthorized. For the 400 and 404
         * cases, the hook's return value becomes the result. Anything that is not a CallException
         * is unhandled.
         */
        fun handle(ex: Throwable?): Boolean {
            if (ex !is CallException) return false
            return when {
                ex.httpError == 401 && ex.errorCode == 2001 -> { onAccountLocked(ex); true }
                ex.httpError == 401 -> { onServerUnauthorized(ex); true }
                ex.httpError == 400 && ex.errorCode == 5347 -> onWelcomeScreenNeeded()
                ex.httpError == 404 && ex.errorCode == 1006 -> onObjectNotFound()
                else -> false
            }
        }
    }

    val resources: Resources get() = _resources

    abstract val itemFactory: ViewModelItemFactory
    abstract val isEditable: Boolean
    abstract val contextHeaderText: String
    abstract suspend fun loadCommentThreads(): List<CommentThread>
    abstract suspend fun startAttachmentUpdateListener()
    abstract fun startMonitoringConversation()
    abstract fun stopMonitoringConversation()

    /**
     * The mutable holders are public, with read-only views beside them; the top-level helpers
     * below update the list through them.
     */
    val viewModelItemsLiveData = MutableLiveData<List<CommentViewModel>>(listOf())
    val threads: LiveData<List<CommentViewModel>> get() = viewModelItemsLiveData
    val uiStateLiveData = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> get() = uiStateLiveData

    /**
     * The list starts empty and the state starts Healthy; setUploadAttachmentList keeps the two in
     * step.
     */
    val uploadingAttachmentList = MutableStateFlow<List<UploadingFileEntry>>(listOf())
    val compositionStateFlow = MutableStateFlow<CompositionState>(CompositionState.Healthy)

    var editingCommentState: EditingCommentState? = null
    /**
     * Present only when the Bundle holds an edited comment's id. The text comes from the authoring
     * box key, which may be absent.
     */
    var savedEditingState: SavedEditingState? = savedInstanceState?.takeIf { it.containsKey(EDITING_COMMENT_ID) }?.let {
        SavedEditingState(it.getLong(EDITING_COMMENT_ID), it.getString(AUTHORING_BOX_TEXT), it.getLong(EDITING_PARENT_ID))
    }
    /**
     * Restored from the saved Bundle, otherwise empty.
     */
    var authoringboxText: String = savedInstanceState?.getString(AUTHORING_BOX_TEXT) ?: ""
    var selectedPosition: Int? = null
    var scrollToCommentId: Long? = null
    var neverScrolledByUser = true

    /**
     * The capacity is unlimited, so putting a thread on the queue never suspends the sender.
     */
    val threadToLoadChannel = Channel<PollingEntry>(Channel.UNLIMITED)
    /**
     * Raised by every full load and by clearPollingQueue.
     */
    private var pollingGeneration = 0

    /**
     * Rebuilt on every read from the current text and edit state.
     */
    val authoringBoxState: AuthoringBoxState
        get() = AuthoringBoxState(authoringboxText, editingCommentState != null)

    /** Null when the holder is not a row, or the row is no longer in the sheet. */
    val rowIsEditable: Boolean?
        get() = (_commentThreadHolder as? Row)?.let { _commentThreadHolder.grid.isRowCommentable(it.id) }

    val sheetIsEditable: Boolean
        get() = _commentThreadHolder.grid.isCommentable

    init {
        // Threads queued by loadCommentsForThread get their comments one at a time.
        viewModelScope.launch {
            // The loop runs until the view model's scope ends, or until the break below.
            for (entry in threadToLoadChannel) {
                val stopPolling = Ref.BooleanRef()
                try {
                    // Waits for the thread's refresh before building its items; an exception from
                    // either step goes to the catch.
                    entry.thread.refresh().await()
                    CommentsLoadedAction(false, this@ConversationsViewModel, entry.generation, entry.thread).invoke(this)
                } catch (e: Exception) {
                    // The welcome flow starts only when the handler both handled the error and set
                    // stopPolling. The break then ends the loop, so no thread queued later gets
                    // loaded.
                    if (startPollingErrorHandler(stopPolling).handle(e) && stopPolling.element) {
                        WelcomeScreenNeededAction(this@ConversationsViewModel).invoke(this)
                        break
                    }
                    // Otherwise the thread's items are replaced with failure items, and the loop
                    // moves on to the next entry.
                    val items = CommentLoadFailedItemsAction(this@ConversationsViewModel, entry.thread).invoke(this)
                    replaceAllRelatedToThread(viewModelItemsLiveData, entry.thread, items)
                }
            }
        }
    }

    /** "Row 5" for a row; the sheet's name for anything else. */
    fun CommentThreadHolder.getRowHeaderString(): String =
        (this as? Row)?.let { _resources.getString(R.string.comment_header_row, it.displayedRowNumber) } ?: getSheetHeaderString()

    /**
     * A grid without a name gives an empty header.
     */
    fun CommentThreadHolder.getSheetHeaderString(): String = grid.name ?: ""

    /**
     * A limit of 0 or less turns attachments off.
     */
    fun areAttachmentsEnabled(): Boolean = maxUploadSizeInBytes > 0

    fun areAtMentionsEnabled(): Boolean = _commentThreadHolder.grid.areAtMentionsEnabled()

    fun isEditingComment(): Boolean = editingCommentState != null

    fun isHealthyState(): Boolean = compositionStateFlow.value is CompositionState.Healthy

    fun getCurrentPollingGeneration(): Int = pollingGeneration

    /** Drops the threads still waiting for their comments; loads already queued become stale. */
    fun clearPollingQueue() {
        // The generation is raised first; tryReceive then empties the channel without suspending.
        pollingGeneration++
        while (threadToLoadChannel.tryReceive().isSuccess) {
            // drained
        }
    }

    fun load() {
        // The loading state shows at once, before the launched load starts.
        uiStateLiveData.value = newUiState(isLoading = true)
        viewModelScope.launch {
            try {
                doLoadFromModel()
                // Runs only after the load succeeded; an exception from either call lands in the
                // catch.
                startAttachmentUpdateListener()
            } catch (e: Exception) {
                val stopPolling = Ref.BooleanRef()
                if (startPollingErrorHandler(stopPolling).handle(e) && stopPolling.element) {
                    WelcomeScreenNeededAction(this@ConversationsViewModel).invoke(this)
                }
                // After a failure, noCommentThreads follows the items already shown: if none are
                // shown, it counts as having no threads.
                uiStateLiveData.value = newUiState(noCommentThreads = viewModelItemsLiveData.value.isNullOrEmpty())
            }
        }
    }

    fun refreshViewModel() = load()

    /** Rebuilds the items from the threads the model holds now. */
    suspend fun doLoadFromModel() {
        // Raised before the threads load, so entries queued before this load carry an older
        // generation.
        pollingGeneration++
        val commentThreads = loadCommentThreads()
        // Shares viewModelScope's context and job, so any work the actions launch ends together
        // with the view model.
        val scope = CoroutineScope(viewModelScope.coroutineContext)
        // Threads that already hold comments become full items. The others get a single loading
        // placeholder, with an empty name when the creator is unknown.
        val items = commentThreads.flatMap { thread ->
            if (thread.comments.any()) {
                CommentsLoadedItemsAction(this, thread).invoke(scope)
            } else {
                listOf(CommentThreadLoadingViewModel(thread.id, thread.createdBy?.name ?: "", null, thread.createdBy, thread))
            }
        }
        // Items are published before an edited comment is restored, so the restore can find the
        // comment among them.
        viewModelItemsLiveData.value = items
        savedEditingState?.let { restoreEditingComment(items, it.commentId, it.text, it.parentId) }
        // A successful load always clears the loading state.
        uiStateLiveData.value = newUiState(noCommentThreads = commentThreads.isEmpty())
    }

    fun loadCommentsFor(thread: CommentThread) {
        viewModelScope.launch { loadCommentsForThread(thread) }
    }

    fun replaceAllRelatedToThread(
        liveData: MutableLiveData<List<CommentViewModel>>,
        thread: CommentThread,
        items: List<CommentViewModel>
    ) = liveData.replaceAllRelatedToThread(thread, items)

    suspend fun updateUiForCommentWithAttachment(
        thread: CommentThread,
        attachments: List<CommentAttachment>,
        scope: CoroutineScope
    ) {
        // Reloads the whole thread using the current generation.
        CommentsLoadedAction(true, this, pollingGeneration, thread).invoke(scope)
    }

    fun attachmentUpdateListenerByCommentUuid(commentUuid: String, thread: CommentThread) =
        listenForAttachments(asyncCommentAttachmentRepository.getAttachmentsFlowByCommentUuid(commentUuid), thread)

    fun attachmentUpdateListenerByCommentId(commentId: Long, thread: CommentThread) =
        listenForAttachments(asyncCommentAttachmentRepository.getAttachmentsFlowByCommentId(commentId), thread)

    private fun listenForAttachments(flow: Flow<List<CommentAttachment>>, thread: CommentThread) {
        viewModelScope.launch {
            // Every emission that passes AttachmentUpdateFilterFlow reloads the thread's items,
            // for as long as the view model lives.
            AttachmentUpdateFilterFlow(flow).collect { updateUiForCommentWithAttachment(thread, it, this) }
        }
    }

    /** Sends the attachments saved with a posted comment, now that the comment has its id. */
    fun submitAttachmentWithCoroutineScope(commentUuid: String, commentId: Long, thread: CommentThread) {
        // Empties the waiting list right away, before the launched calls run.
        setUploadAttachmentList(listOf())
        viewModelScope.launch {
            // The pending comment is marked as posted, with its server id, before its attachments
            // are submitted.
            asyncConversationsRepository.markPendingCommentSuccess(commentUuid, commentId, thread.id)
            asyncCommentAttachmentRepository.submitAllCommentAttachments(commentUuid, _commentThreadHolder.workAppsContextToken)
        }
    }

    fun getSavedCommentAttachmentData(): List<CommentAttachmentData> =
        uploadingAttachmentList.value.toCommentAttachmentDataList()

    fun getCommentData(text: String) = CommentData(text)

    fun resetErrorState() {
        compositionStateFlow.value = CompositionState.Healthy
    }

    fun setUploadAttachmentList(list: List<UploadingFileEntry>) {
        uploadingAttachmentList.value = list
        // The composition state follows the first entry that has an error. Example: entries [a, b
        // with error "Too large"] give IndividualFileSizeError("Too large"). With no errors the
        // state is Healthy, which also replaces whatever state was set before.
        compositionStateFlow.value = list.firstNotNullOfOrNull { it.error }
            ?.let { CompositionState.IndividualFileSizeError(it.title) } ?: CompositionState.Healthy
    }

    suspend fun getTemporaryAttachmentFileEntry(stream: AttachmentUploadStream, wrapper: FileDataWrapper): FileEntry? =
        CommentAttachmentFileEntryWrapper(
            uploadStream = stream,
            uri = wrapper.uri,
            newTitle = wrapper.name,
            maxUploadSizeInBytes = maxUploadSizeInBytes,
            resources = _resources
        ).resolveAndCreateFileEntry(contentResolver, true)

    /** Adds a picked file to the attachments waiting to be posted. */
    fun addAttachment(stream: AttachmentUploadStream, wrapper: FileDataWrapper) {
        viewModelScope.launch {
            // A null entry adds nothing. A new entry is appended to the list as it stands once the
            // entry has been built.
            TemporaryAttachmentEntryAction(this@ConversationsViewModel, stream, wrapper).invoke(this)?.let {
                setUploadAttachmentList(uploadingAttachmentList.value + it)
            }
        }
    }

    fun deleteAttachmentEntry(entry: UploadingFileEntry) {
        // Removes the first entry equal to this one, then recomputes the composition state.
        setUploadAttachmentList(uploadingAttachmentList.value - entry)
    }

    fun onAddAttachmentClick() {
        // Sets the dialog flag and clears it straight away, so active observers see the request
        // once and the value left behind asks for nothing.
        uiStateLiveData.value = newUiState(showAttachmentBottomSheetDialog = true)
        uiStateLiveData.value = newUiState()
    }

    fun onAuthoringBoxTextChange(text: String) {
        authoringboxText = text
    }

    fun onEditComment(comment: Comment, position: Int) {
        editingCommentState = EditingCommentState(comment, position)
        // A comment without text starts the box empty.
        authoringboxText = comment.text ?: ""
        selectedPosition = position
        uiStateLiveData.value = newUiState(isEditing = true, editingCommentIndex = position)
    }

    fun cancelCommentEdit() {
        // Does nothing when no comment is being edited, so no new UI state is published.
        if (editingCommentState == null) return
        editingCommentState = null
        authoringboxText = ""
        selectedPosition = null
        uiStateLiveData.value = newUiState()
    }

    suspend fun saveComment(comment: Comment, text: String) {
        // If the edit fails, the exception leaves before cancelCommentEdit runs, so the box stays
        // in edit mode.
        _commentThreadHolder.editComment(text, comment).await()
        cancelCommentEdit()
        doLoadFromModel()
    }

    suspend fun deleteComment(viewModel: CommentViewModel) = deleteCommentAndReport(viewModel)

    suspend fun deleteThread(viewModel: CommentViewModel) = deleteThreadAndReload(viewModel)

    suspend fun removeCommentFromThread(thread: CommentThread, comment: Comment) {
        DeleteCommentAction(thread, comment).invoke(CoroutineScope(viewModelScope.coroutineContext))
    }

    fun toggleExpanded(viewModel: CommentViewModel) {
        // Only thread and reply items toggle; any other item returns without a change.
        val newViewModel = when (viewModel) {
            is CommentThreadViewModel -> viewModel.copy(showExpandedText = !viewModel.showExpandedText)
            is CommentReplyViewModel -> viewModel.copy(showExpandedText = !viewModel.showExpandedText)
            else -> return
        }
        // Swaps by identity, so exactly the item that is shown gets replaced.
        viewModelItemsLiveData.replace(viewModel, newViewModel)
    }

    fun toggleShowReplies(viewModel: CommentViewModel) {
        (viewModel as? CommentThreadViewModel)?.takeIf { it.canShowHideReplies }?.let { toggleShowRepliesInternal(it) }
    }

    /** Shows or hides the replies under a thread's first comment. */
    fun toggleShowRepliesInternal(threadViewModel: CommentThreadViewModel) {
        // Example: with items [T, r1, r2, U] and replies shown, hiding drops r1 and r2 and puts a
        // copy of T with showAllReplies false. Showing again rebuilds the replies from the factory
        // and inserts them right after T.
        val items = viewModelItemsLiveData.value ?: return
        val index = items.indexOf(threadViewModel)
        if (index == -1) return
        val showAll = !threadViewModel.showAllReplies
        // Every reply item of the thread is removed first, so showing the replies never duplicates
        // them.
        val newItems = items.filterNot { it is CommentReplyViewModel && it.commentThread == threadViewModel.commentThread }
            .toMutableList()
        newItems[newItems.indexOf(threadViewModel)] = threadViewModel.copy(showAllReplies = showAll)
        if (showAll) {
            val replies = itemFactory.createThreadViewModel(threadViewModel.commentThread, areAttachmentsEnabled())
                .filterIsInstance<CommentReplyViewModel>()
            // The thread item is looked up by id, after its copy has replaced it.
            newItems.addAll(newItems.indexOfFirst { it.id == threadViewModel.id } + 1, replies)
        }
        viewModelItemsLiveData.value = newItems
    }

    fun updateLastViewedConversationForRow(rowId: Long, lastViewedTimestamp: Long) {
        viewModelScope.launch {
            // Failures are dropped, and the callback runs only when the update succeeds.
            runCatching {
                conversationsRepository.updateLastViewedConversationsInfo(_commentThreadHolder.definingSheetId, rowId, lastViewedTimestamp)
            }.onSuccess { _callback.onViewingNewConversations() }
        }
    }

    fun updateLastViewedConversationForSheet(sheetId: Long, lastViewedTimestamp: Long) {
        viewModelScope.launch {
            runCatching {
                conversationsRepository.updateLastViewedConversationsInfo(sheetId, lastViewedTimestamp)
            }.onSuccess { _callback.onViewingNewConversations() }
        }
    }

    open fun onSaveInstanceState(outState: Bundle) {
        // The text is always saved, but the comment and parent ids only while a comment is being
        // edited; the initialisers above restore them into SavedEditingState.
        outState.putString(AUTHORING_BOX_TEXT, authoringboxText)
        editingCommentState?.let {
            outState.putLong(EDITING_COMMENT_ID, it.comment.id)
            outState.putLong(EDITING_PARENT_ID, it.comment.parent.id)
        }
    }

    /**
     * Each parameter defaults to the current state, so callers name only what changes;
     * noCommentThreads keeps its last published value.
     */
    private fun newUiState(
        isLoading: Boolean = false,
        noCommentThreads: Boolean = uiStateLiveData.value?.noCommentThreads ?: false,
        showAttachmentBottomSheetDialog: Boolean = false,
        isEditing: Boolean = editingCommentState != null,
        editingCommentIndex: Int? = editingCommentState?.index
    ) = UiState(
        header = contextHeaderText,
        isLoading = isLoading,
        noCommentThreads = noCommentThreads,
        isEditable = isEditable,
        authoringBoxState = authoringBoxState,
        selectedPosition = selectedPosition,
        canSubmitComment = isHealthyState(),
        isAttachmentEnable = areAttachmentsEnabled(),
        showAttachmentBottomSheetDialog = showAttachmentBottomSheetDialog,
        isEditing = isEditing,
        editingCommentIndex = editingCommentIndex
    )

    companion object {
        // Bundle keys shared by onSaveInstanceState and the initialisers that restore the state.
        private const val AUTHORING_BOX_TEXT = "authoring_box_text"
        private const val EDITING_COMMENT_ID = "editing_comment_id"
        private const val EDITING_PARENT_ID = "editing_parent_id"
    }
}

/** The thread of a list item, or null for an item that belongs to none. */
private fun CommentViewModel.relatedThread(): CommentThread? = when (this) {
    is CommentThreadViewModel -> commentThread
    is CommentReplyViewModel -> commentThread
    is CommentThreadLoadingViewModel -> commentThread
    is CommentReplyLoadingViewModel -> commentThread
    is CommentThreadNewLineViewModel -> commentThread
    is CommentThreadErrorViewModel -> commentThread
    is CommentDeletePlaceholderViewModel -> comment.parent
}

/** Puts [items] where the thread's items stood (at the end if it had none), dropping the old ones. */
fun MutableLiveData<List<CommentViewModel>>.replaceAllRelatedToThread(thread: CommentThread, items: List<CommentViewModel>) {
    // Example: with items [A1, B1, A2, C1] and new items [X, Y] for thread A, first is 0, kept is
    // [B1, C1], and the result is [X, Y, B1, C1]. The thread's items need not be adjacent: all of
    // them gather at the first one's place. first stays valid after filtering because nothing
    // before it belonged to the thread.
    val current = value ?: listOf()
    val first = current.indexOfFirst { it.relatedThread() == thread }
    val kept = current.filterNot { it.relatedThread() == thread }.toMutableList()
    kept.addAll(if (first == -1) kept.size else first, items)
    value = kept
}

fun MutableLiveData<List<CommentViewModel>>.replace(old: CommentViewModel, new: CommentViewModel) {
    // Matches by identity; a null list stays null.
    value = value?.map { if (it === old) new else it }
}

/** Index of the item that shows the comment with [commentId], or -1. */
fun List<CommentViewModel>.findComment(commentId: Long): Int = indexOfFirst {
    // A thread item without a comment never matches, and neither do loading, error or other items.
    when (it) {
        is CommentThreadViewModel -> it.comment?.id == commentId
        is CommentReplyViewModel -> it.comment.id == commentId
        else -> false
    }
}
