/*
 * Shows one comment thread as a scrolling list with an input box below it for posting, editing,
 * at-mentions and attachments. onCreate injects dependencies, builds a
 * CommentThreadDetailsViewModel through DetailsViewModelFactory, and then drives the screen by
 * observing the view model's threads and uiState LiveData and by collecting its upload and
 * composition flows. User actions from the input view, the list callback and the long-press bottom
 * sheet are passed back to that view model. Posting and saving run in the single processingJob
 * coroutine, so only one of them runs at a time. A lifecycle observer starts and stops
 * conversation monitoring on resume and pause, and the companion builds the launch intents that
 * carry a reply flag and an optional comment id to jump to.
 */
package com.cytefen.android.activity.discussion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.attachment.OpenAttachmentActivity
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.databinding.ActivityCommentThreadListBinding
import com.cytefen.android.databinding.AttachmentErrorViewBinding
import com.cytefen.android.framework.providers.SharedPreferencesProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.postUntilLayout
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.CommentCount
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Locator
import com.cytefen.android.model.SheetId
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import com.cytefen.android.repositories.conversations.ConversationsRepository
import com.cytefen.android.util.ContactUtil
import com.cytefen.android.util.copyToClipboard
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.android.ux.ChoiceBottomSheetViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Specializes CommentActivityCommon for a CommentThread. `object`, binding, viewModel, session and
 * the status and dialog helpers used below are inherited rather than declared here.
 */
class CommentThreadActivity : CommentActivityCommon<CommentThread>() {
    @Inject
    lateinit var contactsSearchRepository: ContactsSearchRepository

    @Inject
    lateinit var conversationsRepository: ConversationsRepository

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    @Inject
    lateinit var asyncConversationsRepository: AsyncConversationsRepository

    @Inject
    lateinit var asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository

    @Inject
    lateinit var sharedPreferencesProvider: SharedPreferencesProvider

    /**
     * Obtained in onCreate under key 1 and released in onDestroy under the same key. It is shared
     * by the at-mention picker, the input view and the thread list.
     */
    private lateinit var bitmapCache: BitmapCache
    /**
     * Assigned only after ViewModelProvider returns. The same instance is also stored in the
     * inherited viewModel field.
     */
    private lateinit var commentThreadDetailsViewModel: CommentThreadDetailsViewModel
    /**
     * Kept so that onDestroy can remove the observer that it added to the lifecycle.
     */
    private var activityLifecycleObserver: LifecycleObserver? = null
    /**
     * Becomes true once the toolbar and views are set up, and false again in onDestroy.
     * isInitialized requires both this flag and the base class check.
     */
    private var initialized = false
    /**
     * Copied from the grid in onCreate. It selects the theme and gates the at-mention metric in
     * the text-added callback.
     */
    private var isWorkApp = false
    /**
     * The single in-flight post or save coroutine. postComment and saveComment return without
     * doing anything while it is still active, so a double tap sends only once.
     */
    private var processingJob: Job? = null
    /**
     * Makes the jump to the requested comment happen at most once. It is written to the saved
     * state, so a recreated activity does not jump again.
     */
    private var processedCommentScrollRequest = false
    /**
     * Not saved with the instance state, so a recreated activity scrolls to the bottom again on
     * its first suitable thread emission.
     */
    private var scrolledToBottomOnLoad = false

    override fun getGrid(): Grid {
        return `object`.grid
    }

    override val attachmentErrorSnackbarBinding: AttachmentErrorViewBinding
        get() {
            return binding.attachmentErrorView
        }

    /**
     * Both halves must hold. If the base onCreate bails out early, or onCreate has not yet reached
     * the toolbar setup, this returns false.
     */
    override fun isInitialized(): Boolean {
        return super.isInitialized() && initialized
    }

    override fun reportMetricsScreen() {
        MetricsScreen.COMMENT_THREAD.report()
    }

    /**
     * The view model's state is nested under "view_model" and handed back to the factory in
     * onCreate. The jump flag is stored beside it.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        val state = Bundle()
        commentThreadDetailsViewModel.onSaveInstanceState(state)
        outState.putBundle("view_model", state)
        outState.putBoolean("processedCommentScrollRequest", processedCommentScrollRequest)
        super.onSaveInstanceState(outState)
    }

    /**
     * The home arrow goes through onBackPressed, so it gets the same edit cancellation or result
     * handling as the back key. The superclass still receives the item afterwards.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    @Suppress("CyclomaticComplexMethod")
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Cytefen).sessionComponent?.inject(this)

        super.onCreate(savedInstanceState)
        // When the base class could not set itself up, no views are built and initialized stays
        // false.
        if (!super.isInitialized()) {
            return
        }

        if (savedInstanceState == null) {
            // Start tracing only on a fresh start, not when the activity is recreated.
            FirebaseReporter.startTrace(UILabel.CONVERSATIONS_DETAIL_LOAD_UI_AVAILABLE)
        }

        // The theme is set before the layout is inflated, so the inflated views pick up the
        // work-app theme.
        isWorkApp = grid.isWorkApp
        if (isWorkApp) {
            setTheme(R.style.Theme_Cytefen_NoActionBar_WorkApps)
        }

        // The base class's binding field is assigned here. Everything below reads views through
        // it.
        binding = ActivityCommentThreadListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.commentThreadsListView.contentDescription =
            getString(R.string.conversation_thread_root_content_description)

        // Defaults to false on a fresh start, when there is no saved bundle.
        processedCommentScrollRequest = savedInstanceState?.run {
            getBoolean("processedCommentScrollRequest", false)
        } ?: false

        // See whether the keyboard should be shown on start.
        val initState = intent.getIntExtra(INIT_STATE, 0)

        // Key 1 matches the releaseBitmapCache(1) call in onDestroy. The two must stay in step.
        bitmapCache = BitmapCacheRepository.obtainBitmapCache(
            session,
            resources.displayMetrics,
            1
        )

        // The picker searches contacts in the context of the thread's defining sheet.
        binding.atMentionPicker.init(
            session, SheetId(`object`.definingSheetId), bitmapCache, contactsSearchRepository
        )
        // A picked contact is written into the input view through onOptionSelected, and the
        // insertion is reported.
        binding.atMentionPicker.setPickHandler {
            MetricsEvents.makeUIAction(Action.AT_MENTION_INSERTED).report()
            binding.commentInputView.onOptionSelected(it)
        }

        setSupportActionBar(findViewById(R.id.toolbar))

        // The support action bar can be null, so the up button and title are set only when it
        // exists.
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)
        }

        // Set before the view model exists. The observers and callbacks below are wired only after
        // this point.
        initialized = true

        ApptentiveEngagement.COMMENT_THREAD_VIEWED.report()

        // Initialize the view model.
        val viewModelFactory = DetailsViewModelFactory(
            resources,
            `object`.holder,
            `object`,
            object : Callback {
                // Closes the load trace as failed, then shows an alert whose callback starts a
                // logout with this activity.
                override fun onWelcomeScreenNeeded() {
                    stopTrace(success = false)

                    errorAlert(getString(R.string.welcome_error_login_again)) {
                        AppController.getInstance().loginStateController.initiateLogout(this@CommentThreadActivity, 0)
                    }
                }

                // Marks the object as updated when the view model reports newly viewed
                // conversations.
                override fun onViewingNewConversations() {
                    setObjectStatus(ObjectStatus.Updated)
                }
            },
            savedInstanceState?.getBundle("view_model"),
            conversationsRepository,
            accountInfoRepository,
            asyncConversationsRepository,
            asyncCommentAttachmentRepository,
            metricsProvider,
            contentResolver,
            session.maxUploadSizeInBytes,
            sharedPreferencesProvider
        )

        // The tabs are always hidden on this screen.
        binding.tabs.isVisible = false

        // ViewModelProvider keeps the instance across configuration changes and calls the factory
        // only when none is stored. This means the saved "view_model" bundle is used only when a
        // new instance is built.
        val commentThreadDetailsViewModel = ViewModelProvider(this, viewModelFactory)[CommentThreadDetailsViewModel::class.java]
        // Load the conversations.
        val scrollCommentId = this.intent.getLongExtra(EXTRA_INIT_COMMENT_ID, 0)
        // Loading starts before the observers are attached. LiveData still delivers the latest
        // value to each observer once it is registered.
        commentThreadDetailsViewModel.load()
        // set up a listener to set the thread list once the threads are loaded.
        commentThreadDetailsViewModel.threads.observe(this) { commentThreadViewModels ->
            binding.commentThreadsListView.setItems(commentThreadViewModels)
            // Posting defers the scroll until after setItems has been applied to the list. A
            // scroll request is honoured only when the id is non-zero, because 0 is the default
            // meaning none, and when no loading placeholder remains, since the target may sit
            // inside a thread that has not loaded yet. For example, with id 42 and one
            // CommentThreadLoadingViewModel still present, the jump waits, and the else branch may
            // scroll to the bottom meanwhile.
            binding.commentThreadsListView.post {
                if (!processedCommentScrollRequest &&
                    scrollCommentId != 0L &&
                    commentThreadViewModels.none {
                        it is CommentReplyLoadingViewModel ||
                            it is CommentThreadLoadingViewModel
                    }
                ) {
                    // The app bar height is passed as the top offset, so the comment lands just
                    // below the bar instead of under it.
                    val scrolledToComment = binding.commentThreadsListView.scrollToCommentWithTopOffset(
                        scrollCommentId,
                        binding.appBar.height
                    )
                    // The request is marked as handled even when the comment is missing, so the
                    // alert is shown only once.
                    processedCommentScrollRequest = true
                    // When the comment is not found, an alert is shown and the list falls back to
                    // the bottom.
                    if (!scrolledToComment) {
                        errorAlert(getString(R.string.comment_not_found), null)
                        scrollToBottom(binding.commentThreadsListView)
                    }
                } else if (!scrolledToBottomOnLoad) {
                    // The first non-empty thread emission that does not consume the jump request
                    // scrolls to the bottom, again until no loading placeholders remain. Later
                    // emissions keep the current position.
                    scrolledToBottomOnLoad = scrollToBottom(binding.commentThreadsListView) &&
                        commentThreadViewModels.none {
                            it is CommentReplyLoadingViewModel || it is CommentThreadLoadingViewModel
                        }
                }
            }
        }
        // Each uiState emission resets visibility, the authoring box contents and the selection
        // from scratch.
        commentThreadDetailsViewModel.uiState.observe(this) { uiState ->
            uiState.header?.let { header ->
                if (header.isNotEmpty()) {
                    // A null or empty header leaves the previous text in place. A non-empty header
                    // also becomes the input view's comment holder.
                    binding.commentContextDetailsText.text = uiState.header
                    binding.commentInputView.setCommentHolder(uiState.header)
                }
            }

            // For example, with isLoading false and noCommentThreads true, only the empty view and
            // the context details are shown. While loading, only the progress bar is shown.
            binding.progressBar.isVisible = uiState.isLoading
            binding.commentThreadsEmpty.root.isVisible = !uiState.isLoading && uiState.noCommentThreads
            binding.commentThreadsListView.isVisible = !uiState.isLoading && !uiState.noCommentThreads
            binding.commentContextDetails.isVisible = !uiState.isLoading
            // The input box stays hidden for read-only threads even after loading finishes.
            binding.commentInputView.isVisible = !uiState.isLoading && uiState.isEditable
            // The attachment sheet opens on any emitted state that has this flag set.
            if (uiState.showAttachmentBottomSheetDialog) {
                showAddAttachmentBottomSheet(binding.commentInputView)
            }
            // In edit mode the text is loaded as a comment edit. Otherwise it is set as draft
            // text, and a non-blank draft reopens the keyboard while a blank one leaves editing
            // mode.
            if (uiState.authoringBoxState.editMode) {
                binding.commentInputView.onEditComment(uiState.authoringBoxState.text)
            } else {
                binding.commentInputView.setText(uiState.authoringBoxState.text)
                if (uiState.authoringBoxState.text.isNotBlank()) {
                    binding.commentInputView.openKeyboard()
                } else {
                    binding.commentInputView.exitEditingMode()
                }
            }

            run {
                // A selected row is highlighted and then scrolled below the app bar once the list
                // has been laid out, so the position exists by the time the scroll happens.
                if (uiState.selectedPosition != null) {
                    binding.commentThreadsListView.setSelectedItem(uiState.selectedPosition)
                    val commentThreadsListView = binding.commentThreadsListView
                    commentThreadsListView.postUntilLayout {
                        binding.commentThreadsListView.scrollToPositionWithTopOffset(
                            uiState.selectedPosition,
                            binding.appBar.height
                        )
                    }
                } else {
                    binding.commentThreadsListView.clearSelection()
                }
            }

            // detect when loading ui is available
            if (!uiState.isLoading) {
                // Takes the first thread carried by either a full or a loading thread view model,
                // attaches its comment count to the trace and stops the trace as succeeded.
                // Nothing is reported when threads is null or holds neither kind.
                commentThreadDetailsViewModel.threads.value
                    ?.map { commentViewModel: CommentViewModel ->
                        (commentViewModel as? CommentThreadViewModel)?.commentThread
                            ?: (commentViewModel as? CommentThreadLoadingViewModel)?.commentThread
                    }
                    ?.mapNotNull { it }
                    ?.firstOrNull()
                    ?.let { firstCommentThread ->
                        FirebaseReporter.addAttribute(
                            UILabel.CONVERSATIONS_DETAIL_LOAD_UI_AVAILABLE,
                            CommentCount(firstCommentThread.commentCount.toString())
                        )
                        stopTrace(success = true)
                    }
            }
        }

        // Both references point to the same instance. Inherited code, such as the lifecycle
        // observer below, uses viewModel.
        this.commentThreadDetailsViewModel = commentThreadDetailsViewModel
        viewModel = commentThreadDetailsViewModel

        // Monitoring runs only while the screen is resumed and is stopped on each pause.
        activityLifecycleObserver =
            object : DefaultLifecycleObserver {
                override fun onPause(owner: LifecycleOwner) {
                    viewModel.stopMonitoringConversation()
                }

                override fun onResume(owner: LifecycleOwner) {
                    viewModel.startMonitoringConversation()
                }
            }.also { lifecycle.addObserver(it) }

        // Collect the uploading attachments and the composition state.
        launch {
            // The upload list and the composition state are handed to collectors that update this
            // activity. Both coroutines are started with the activity's launch.
            commentThreadDetailsViewModel.uploadingAttachmentList.collect(UploadingFilesCollector(this@CommentThreadActivity))
        }

        launch { viewModel.compositionStateFlow.collect(CompositionStateCollector(this@CommentThreadActivity)) }

        // Wire up the comment input view's callbacks for various actions
        val commentInputView = binding.commentInputView
        // The input view shares the same cache as the list and the picker.
        commentInputView.setBitmapCache(bitmapCache)

        // Keep the picker and the comment list in step with the input view's layout.
        commentInputView.addOnLayoutChangeListener { _, _, top, _, _, _, oldTop, _, _ ->
            binding.atMentionPicker.updateAtMentionPickerLayout(binding.commentInputView, binding.appBar)
            // The list's bottom offset tracks the input view height, so the last comment stays
            // visible above a growing box.
            binding.commentThreadsListView.setBottomItemOffset(binding.commentInputView.height)
            // While a comment is being edited, the edited row is kept under the app bar instead of
            // shifting with the box.
            if (commentThreadDetailsViewModel.isEditingComment()) {
                val commentThreadsListView = binding.commentThreadsListView
                commentThreadsListView.postUntilLayout {
                    commentThreadDetailsViewModel.selectedPosition?.let {
                        binding.commentThreadsListView.scrollToPositionWithTopOffset(
                            it,
                            binding.appBar.height
                        )
                    }
                }
            } else {
                // For example, if top moves from 1500 to 1400, the list scrolls by 100 pixels, so
                // the visible comments move up with the box edge.
                if (top < oldTop) { // If the text box grew, scroll by the change in the text box height.
                    binding.commentThreadsListView.post {
                        binding.commentThreadsListView.scrollBy(0, oldTop - top)
                    }
                }
            }
        }

        // Button states always follow the current composition state. The view model only receives
        // the new text while isHealthyState reports true.
        commentInputView.setOnTextChanged {
            commentInputView.updateReplyAndSaveButtonStates(commentThreadDetailsViewModel.compositionStateFlow.value)
            if (commentThreadDetailsViewModel.isHealthyState()) {
                commentThreadDetailsViewModel.onAuthoringBoxTextChange(it)
            }
        }

        // An active edit state turns the send action into saveComment for that comment. Otherwise
        // a new comment is posted.
        commentInputView.setOnPostComment {
            val editingCommentState = commentThreadDetailsViewModel.editingCommentState
            if (editingCommentState != null) {
                saveComment(editingCommentState.comment, it)
            } else {
                MetricsEvents.makeUIAction(Action.ADD_COMMENT).report()
                postComment(it)
            }
        }
        // The picker's visibility follows the input view's own decision to show or hide it.
        commentInputView.setOnShowPicker {
            binding.atMentionPicker.isVisible = it
        }

        commentInputView.setOnAtMentionStarted {
            MetricsEvents.makeUIAction(Action.AT_MENTION_STARTED).report()
        }

        // Both capability flags are read once, during onCreate.
        commentInputView.setAreAtMentionsSupported(commentThreadDetailsViewModel.areAtMentionsEnabled())

        commentInputView.setAreAttachmentsSupported(commentThreadDetailsViewModel.areAttachmentsEnabled())

        commentInputView.setOnFilterChanged {
            binding.atMentionPicker.setFilter(it)
        }

        commentInputView.setOnEditHintClicked {
            MetricsEvents.makeUIAction(Action.COMMENT_AUTHORING_BOX_TAPPED, Label.COMMENT_SCREEN_DETAIL).report()
        }

        // Tapping the reply text jumps to the last list item.
        commentInputView.setOnReplyTextClicked {
            scrollToBottom(binding.commentThreadsListView)
        }

        // The author is built from session data. A null email becomes an empty string.
        commentInputView.setAuthor(
            Person.createSingleUser(
                session.userEmail ?: "",
                ContactUtil.makeFullName(
                    session.firstName,
                    session.lastName
                ),
                session.profileImage
            )
        )

        commentInputView.setOnAddAttachmentClicked {
            commentThreadDetailsViewModel.onAddAttachmentClick()
        }

        commentInputView.setOnDeleteAttachmentClick {
            commentThreadDetailsViewModel.deleteAttachmentEntry(it)
        }

        commentInputView.setOnAttachmentItemClick {
            openMenuForAttachment(it)
        }

        // The metric fires only for work apps that have at-mentions enabled, and only when the
        // edit starts a new at-mention.
        commentInputView.setOnAtMentionTextAdded { text, start, count ->
            if (isWorkApp &&
                accountInfoRepository.getWorkappsAtMentionEnabled() &&
                startsNewAtMention(text.toString(), start, count)
            ) {
                MetricsEvents.makeUIAction(Action.WORKAPPS_AT_MENTION_COMMENT).report()
            }
        }
        setSuggestions(commentInputView)

        // The list callback is installed after the view model field is set, because every handler
        // uses that field.
        setThreadListClickListeners()

        // Let the app bar behavior follow the comment list's scrolling.
        ((binding.appBar.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarScrollWithListBehavior)
            .setScrollTarget(binding.commentThreadsListView)

        // Keep the list's top offset equal to the app bar height.
        binding.appBar.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            binding.commentThreadsListView.setTopItemOffset(binding.appBar.height)
        }

        // Set the bitmap cache for the comment thread list.
        binding.commentThreadsListView.bitmapCache = bitmapCache

        // The scroll listener ties the list, the input view and the view model together. Its
        // behaviour lives in CommentThreadListScrollListener.
        binding.commentThreadsListView.addOnScrollListener(
            createCommentThreadDetailScrollListener(
                commentThreadDetailsViewModel,
                binding.commentThreadsListView,
                binding.commentInputView
            )
        )

        // initState is 1 only when the intent was built with reply set to true. postUntilLayout
        // waits until the input view has been laid out before opening the keyboard.
        if (initState == 1) {
            // Open the keyboard once the input view has been laid out.
            binding.commentInputView.postUntilLayout {
                binding.commentInputView.openKeyboard()
            }
        }
    }

    /**
     * The result attribute is added before the trace is stopped. It is used by both the failure
     * path and the success path.
     */
    private fun stopTrace(success: Boolean) {
        FirebaseReporter.addAttribute(
            UILabel.CONVERSATIONS_DETAIL_LOAD_UI_AVAILABLE,
            if (success) LoadResult.SUCCEEDED else LoadResult.FAILED
        )
        FirebaseReporter.stopTrace(UILabel.CONVERSATIONS_DETAIL_LOAD_UI_AVAILABLE)
    }

    /**
     * Routes list events to the view model or to other screens. It is called after the view model
     * field is assigned.
     */
    fun setThreadListClickListeners() {
        binding.commentThreadsListView.callback = (object : CommentThreadListView.Callback {
            // Loading is lazy: a thread's comments are requested only when its placeholder row
            // scrolls into view.
            override fun onItemVisible(viewModel: CommentViewModel) {
                if (viewModel is CommentThreadLoadingViewModel) {
                    commentThreadDetailsViewModel.loadCommentsFor(viewModel.commentThread)
                }
            }

            override fun onItemClickListener(viewModel: CommentViewModel) {
            }

            // The long press is consumed only when the row offers options. Returning false lets
            // the list handle it otherwise.
            override fun onItemLongClickListener(viewModel: CommentViewModel, position: Int): Boolean {
                val longPressOptions = viewModel.longPressOptions
                if (longPressOptions.isNotEmpty()) {
                    showBottomSheet(viewModel, position, longPressOptions)
                    return true
                }
                return false
            }

            override fun onItemMoreClicked(viewModel: CommentViewModel) {
                commentThreadDetailsViewModel.toggleExpanded(viewModel)
            }

            override fun onItemShowRepliesClicked(viewModel: CommentViewModel) {
                commentThreadDetailsViewModel.toggleShowReplies(viewModel)
            }

            override fun onItemReplyClicked(viewModel: CommentViewModel) {
                MetricsEvents.makeUIAction(Action.COMMENT_REPLY_TAPPED, Label.COMMENT_SCREEN_DETAIL).report()
                binding.commentInputView.openKeyboard()
            }

            override fun onAttachmentClicked(attachment: Attachment) {
                MetricsEvents.makeUIAction(Action.COMMENT_ATTACHMENT_TAPPED, Label.COMMENT_SCREEN_DETAIL)
                    .report()

                // A local attachment is opened from its info alone, with a null locator. A remote
                // one also passes its locator.
                val locator = if (attachment.info.isLocal) null else attachment.locator
                // Request code 1 is the one that onActivityResult checks when this activity
                // returns.
                OpenAttachmentActivity.startForResult(
                    this@CommentThreadActivity,
                    locator,
                    attachment.info,
                    false,
                    1,
                    ApptentiveEngagement.ATTACHMENT_VIEWED
                )
            }

            // Opens the recovery sheet for the failed attachment, tied to the given comment and
            // thread.
            override fun onAttachmentErrorMessageClicked(commentId: Long, thread: CommentThread) {
                showAttachmentErrorRecoveryBottomSheet(commentId, thread, binding.commentInputView)
            }

            override fun onLinkClicked(url: String) {
                MetricsEvents.makeUIAction(Action.COMMENT_HYPERLINK_TAPPED, Label.COMMENT_SCREEN_DETAIL)
                    .report()
                // The URL is parsed and handed to whichever app handles ACTION_VIEW.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        })
    }

    /**
     * Shows a single-choice list sheet and marks the pressed row as selected while the sheet is
     * open. On dismissal the mark is cleared only when the view model holds no selected position,
     * which keeps the row highlighted after Edit is chosen.
     */
    fun showBottomSheet(commentViewModel: CommentViewModel, position: Int, items: List<ChoiceBottomSheetItem>) {
        val viewModel = ChoiceBottomSheetViewModel(
            title = null,
            mode = ChoiceBottomSheetDialogFragment.Mode.LIST,
            items = items
        )
        ChoiceBottomSheetDialogFragment.newInstance(viewModel, onDismiss = {
            if (commentThreadDetailsViewModel.selectedPosition == null) {
                binding.commentThreadsListView.clearSelection()
            }
        }) { selectedOptions ->
            when (selectedOptions.single()) {
                CommentViewModel.editCommentBottomSheetItem -> {
                    MetricsEvents.makeUIAction(Action.COMMENT_ACTIONS_EDIT_COMMENT_TAPPED).report()
                    // Only full thread and reply view models can be edited. For a thread row, the
                    // comment is asserted non-null.
                    val comment = when (commentViewModel) {
                        is CommentThreadViewModel -> commentViewModel.comment!!
                        is CommentReplyViewModel -> commentViewModel.comment
                        else -> {
                            throw IllegalStateException()
                        }
                    }
                    // Editing goes through the view model with the row position, which then drives
                    // selection and scrolling through uiState.
                    editComment(comment, position)
                }

                CommentViewModel.deleteThreadBottomSheetItem -> {
                    MetricsEvents.makeUIAction(Action.COMMENT_ACTIONS_DELETE_THREAD_TAPPED).report()
                    askDeleteThread(commentViewModel)
                }

                CommentViewModel.deleteCommentBottomSheetItem -> {
                    MetricsEvents.makeUIAction(Action.COMMENT_ACTIONS_DELETE_COMMENT_TAPPED).report()
                    askDeleteComment(commentViewModel)
                }

                CommentViewModel.copyTextBottomSheetItem -> {
                    MetricsEvents.makeUIAction(Action.COMMENT_ACTIONS_COPY_TEXT_TAPPED).report()
                    val text = when (commentViewModel) {
                        is CommentThreadViewModel -> commentViewModel.text
                        is CommentReplyViewModel -> commentViewModel.text
                        else -> throw IllegalStateException()
                    }
                    // The toast appears only when the text is non-blank and copyToClipboard
                    // reports success.
                    if (!text.isNullOrBlank() && copyToClipboard(text)) {
                        Toast.makeText(
                            activity,
                            R.string.comment_message_copied,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                else -> throw IllegalStateException("unexpected selection $selectedOptions")
            }
            true
        }.show(supportFragmentManager, "bottom_sheet")
        // Marked after show() is called so that the pressed row is highlighted while the sheet is
        // visible.
        binding.commentThreadsListView.setSelectedItem(position)
    }

    /**
     * hasOnlyOneComment is read before the delete, while the view model still describes the
     * original thread. Deleting the last comment removes the thread, so the activity finishes;
     * otherwise only the active dialog is dismissed.
     */
    fun askDeleteComment(viewModel: CommentViewModel) {
        val deletingOnlyComment = viewModel.hasOnlyOneComment
        askDeleteCommentImpl(
            this,
            this,
            commentThreadDetailsViewModel,
            viewModel
        ) {
            setObjectStatus(ObjectStatus.Updated)
            if (deletingOnlyComment) {
                finish()
            } else {
                dismissActiveDialog()
            }
        }
    }

    /**
     * Deleting the thread always closes this screen after marking the object as updated.
     */
    fun askDeleteThread(viewModel: CommentViewModel) {
        askDeleteThreadImpl(
            this,
            this,
            commentThreadDetailsViewModel,
            viewModel
        ) {
            setObjectStatus(ObjectStatus.Updated)
            finish()
        }
    }

    /**
     * Releases cache key 1, which was obtained in onCreate, and detaches the monitoring observer
     * before the base teardown.
     */
    override fun onDestroy() {
        initialized = false
        BitmapCacheRepository.releaseBitmapCache(1)
        activityLifecycleObserver?.let { lifecycle.removeObserver(it) }
        super.onDestroy()
    }

    /**
     * While a comment is being edited, back only cancels the edit and the activity stays open.
     * Otherwise the view model's selectedParentComment is returned under "selectedThreadId" with
     * RESULT_OK.
     */
    override fun onBackPressed() {
        if (commentThreadDetailsViewModel.isEditingComment()) {
            commentThreadDetailsViewModel.cancelCommentEdit()
        } else {
            val intent = Intent().apply {
                val thread = commentThreadDetailsViewModel.selectedParentComment
                putExtra("selectedThreadId", thread)
            }
            setResult(RESULT_OK, intent)
            super.onBackPressed()
        }
    }

    /**
     * Responds only to the attachment viewer's request code 1. When that screen returns result
     * code 3, the object is marked as needing a refresh and this activity closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 3) {
            setObjectStatus(ObjectStatus.RefreshNeeded)
            finish()
        }
    }

    /**
     * Null or whitespace-only text is ignored before the job check, and the untrimmed text is
     * sent. saveComment runs the same two checks in the opposite order and trims its text.
     */
    fun postComment(commentText: String?) {
        if (commentText == null || commentText.trim().isEmpty()) {
            return
        }

        val processingJob = processingJob
        if (processingJob != null && processingJob.isActive) {
            return
        }

        this.processingJob = launch {
            try {
                // addComment suspends. The list scroll, the status update and the dialog dismissal
                // happen only if it returns without throwing. Any thrown cause goes to the shared
                // comment error handler, which marks the object for refresh.
                commentThreadDetailsViewModel.addComment(commentText)
                binding.commentInputView.exitEditingMode()
                binding.commentThreadsListView.post {
                    scrollToBottom(binding.commentThreadsListView)
                }
                ApptentiveEngagement.COMMENT_SAVED.report()

                setObjectStatus(ObjectStatus.Updated)
                dismissActiveDialog()
            } catch (cause: Throwable) {
                val errorHandler = createCommentErrorHandler(this@CommentThreadActivity, this@CommentThreadActivity) {
                    setObjectStatus(ObjectStatus.RefreshNeeded)
                }
                errorHandler.onError(cause) {
                }
            }
        }
    }

    fun saveComment(comment: Comment, text: String?) {
        val processingJob = processingJob
        if (processingJob != null && processingJob.isActive) {
            return
        }

        val commentText = text?.trim()
        if (commentText.isNullOrEmpty()) {
            return
        }

        this.processingJob = launch {
            // The delayed progress dialog's cancel action cancels this coroutine.
            showDelayedProgress(getString(R.string.saving)) { this@launch.cancel() }

            try {
                // The trimmed text replaces the comment's content. On success, editing mode ends
                // and the object is marked as updated.
                commentThreadDetailsViewModel.saveComment(comment, commentText)
                binding.commentInputView.exitEditingMode()
                ApptentiveEngagement.COMMENT_SAVED.report()

                setObjectStatus(ObjectStatus.Updated)
                dismissActiveDialog()
            } catch (cause: Throwable) {
                val errorHandler = createCommentErrorHandler(this@CommentThreadActivity, this@CommentThreadActivity) {
                    setObjectStatus(ObjectStatus.RefreshNeeded)
                }
                errorHandler.onError(cause) {
                }
            }
        }
    }

    /**
     * The view model records the comment and its row position. uiState then switches the input
     * view into edit mode.
     */
    fun editComment(comment: Comment, position: Int) {
        commentThreadDetailsViewModel.onEditComment(comment, position)
    }

    /**
     * Scroll to the bottom comment if available.
     *
     * @param commentListView The list to scroll to the last item.
     * @return true if scrolled
     */
    fun scrollToBottom(commentListView: CommentThreadListView): Boolean {
        // For example, with 5 thread items the list scrolls to position 4. With null or empty
        // threads, lastComment is -1 and nothing moves.
        val numComments = commentThreadDetailsViewModel.threads.value?.size ?: 0
        val lastComment = numComments - 1
        return if (lastComment != -1) {
            commentListView.scrollToPosition(lastComment)
            true
        } else {
            false
        }
    }

    companion object {
        /**
         * FLAG_ACTIVITY_CLEAR_TOP is added to every intent. reply maps to INIT_STATE 1 and
         * otherwise 0. A null commentId adds no extra, so onCreate reads the default 0 and does
         * not jump.
         */
        fun createIntent(
            context: Context,
            commentThread: Locator<CommentThread>,
            reply: Boolean,
            commentId: Long?
        ): Intent {
            return Intent(context, CommentThreadActivity::class.java).apply {
                ObjectInfoActivity.fillIntent(this, commentThread)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(INIT_STATE, if (reply) 1 else 0)
                commentId?.let { putExtra(EXTRA_INIT_COMMENT_ID, it) }
            }
        }

        /**
         * Builds a non-reply launch intent, with an optional comment to jump to.
         */
        fun getStartIntent(
            context: Context,
            commentThread: Locator<CommentThread>,
            commentId: Long?
        ): Intent {
            return createIntent(context, commentThread, false, commentId)
        }

        /*
         * Intent extra keys.
         */
        private const val INIT_STATE = "init_state"
        /**
         * Read in onCreate with getLongExtra, where 0 means no comment was requested.
         */
        private const val EXTRA_INIT_COMMENT_ID = "init_comment_id"

        @JvmOverloads
        fun startForResult(
            parent: Activity,
            commentThread: Locator<CommentThread>,
            requestCode: Int,
            reply: Boolean = false
        ) {
            val intent = createIntent(parent, commentThread, reply, null)
            parent.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens without the reply keyboard and asks onCreate to jump to commentId once loading
         * placeholders are gone.
         */
        fun startForResultAndScrollToComment(
            parent: Activity,
            commentThread: Locator<CommentThread>,
            requestCode: Int,
            commentId: Long
        ) {
            val intent = createIntent(parent, commentThread, false, commentId)
            parent.startActivityForResult(intent, requestCode)
        }

        /**
         * Internal factory that hides the concrete listener type behind
         * RecyclerView.OnScrollListener.
         */
        internal fun createCommentThreadDetailScrollListener(
            viewModel: CommentThreadDetailsViewModel,
            commentThreadListView: CommentThreadListView,
            commentInputView: CommentInputView
        ): RecyclerView.OnScrollListener =
            CommentThreadListScrollListener(viewModel, commentThreadListView, commentInputView)
    }
}
