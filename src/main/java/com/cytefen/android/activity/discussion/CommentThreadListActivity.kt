/*
 * Shows the comment threads of a grid or row, with All, Row and Sheet tabs that filter the list,
 * and an authoring box for starting threads and editing comments. onCreate builds a
 * CommentThreadListViewModel through CommentsViewModelFactory and observes two LiveData streams.
 * The threads stream fills the list and opens a deep-linked discussion once. The uiState stream
 * drives loading, empty-state and authoring-box visibility, row selection and the end of the load
 * trace. List callbacks either go back into the view model or open CommentThreadActivity with
 * request code 2, and onActivityResult reloads through the view model when those screens report
 * changes. The view model must exist before setupFilterToolbar runs, because the toolbar reads its
 * current filter.
 */
package com.cytefen.android.activity.discussion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.google.android.material.tabs.TabLayout
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.attachment.OpenAttachmentActivity
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.databinding.ActivityCommentThreadListBinding
import com.cytefen.android.databinding.AttachmentErrorViewBinding
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.children
import com.cytefen.android.framework.util.postUntilLayout
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.AccessPoint
import com.cytefen.android.metrics.firebase.CommentCount
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.ThreadCount
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.CommentThreadHolder
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Locator
import com.cytefen.android.model.ReportGrid
import com.cytefen.android.model.Row
import com.cytefen.android.model.SheetId
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.repositories.conversations.AsyncCommentAttachmentRepository
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository
import com.cytefen.android.repositories.conversations.ConversationsRepository
import com.cytefen.android.util.ContactUtil
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.copyToClipboard
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The type argument is the object kind that getObject() returns here, and its grid decides the
 * theme and whether the filter tabs are shown.
 */
class CommentThreadListActivity : CommentActivityCommon<CommentThreadHolder>() {


    /**
     * Points the base class at this layout's attachment error view. It is only readable after
     * onCreate has inflated binding.
     */
    override val attachmentErrorSnackbarBinding: AttachmentErrorViewBinding
        get() = binding.attachmentErrorView

    /**
     * Stays true until the first automatic scroll to the last item. Selecting a tab sets it to
     * true again so the new list also starts at the bottom.
     */
    private var scrollToBottom = true
    /**
     * Lets an empty, editable list open the keyboard on its own once. The authoring-box branch
     * clears it, and a tab change re-arms it.
     */
    private var openIfEmpty = true
    /**
     * Assigned in onCreate before any observer or listener that reads it is registered.
     */
    internal lateinit var commentThreadListViewModel: CommentThreadListViewModel
    /**
     * Copied from the grid in onCreate. It picks the work-apps theme and gates the work-apps
     * at-mention metric.
     */
    private var isWorkApp = false
    /**
     * Obtained once in onCreate and shared by the list, the input view and the at-mention picker.
     * onDestroy releases it and sets it back to null.
     */
    private var bitmapCache: BitmapCache? = null

    @Inject lateinit var contactsSearchRepository: ContactsSearchRepository
    @Inject lateinit var conversationsRepository: ConversationsRepository
    @Inject lateinit var asyncCommentAttachmentRepository: AsyncCommentAttachmentRepository
    @Inject lateinit var asyncConversationsRepository: AsyncConversationsRepository
    @Inject lateinit var accountInfoRepository: AccountInfoRepository

    /**
     * Set to true only as the last step of a successful onCreate and reset in onDestroy. The
     * isInitialized() override combines it with the base class check.
     */
    @JvmField
    var isInitialized = false

    /**
     * Holds the coroutine of the running add-thread or save-comment call, so a second tap while it
     * is active is ignored.
     */
    private var processingJob: Job? = null
    /**
     * Makes sure a deep-linked discussion opens only once per screen, even when threads is emitted
     * again. It is saved and restored across recreation.
     */
    private var processedDiscussionDeepLink = false

    /**
     * The view model writes its state into a nested bundle under "view_model", and onCreate passes
     * that bundle back to the factory.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val viewModelBundle = Bundle()
        commentThreadListViewModel.onSaveInstanceState(viewModelBundle)
        outState.putBundle("view_model", viewModelBundle)
        outState.putBoolean("processedDiscussionDeepLink", processedDiscussionDeepLink)
        super.onSaveInstanceState(outState)
    }

    /**
     * Injection happens before super.onCreate, so the repositories are set before the factory
     * below reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Cytefen)
            .sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)
        // When the base class could not set itself up, no binding is inflated and isInitialized
        // stays false.
        if (!super.isInitialized()) {
            return
        }

        val objectInfoHolder: CommentThreadHolder = getObject()
        val grid = objectInfoHolder.grid
        // The work-apps theme is applied before the layout is inflated so that the inflated views
        // pick it up.
        isWorkApp = grid.isWorkApp
        if (isWorkApp) {
            setTheme(R.style.Theme_Cytefen_NoActionBar_WorkApps)
        }
        binding = ActivityCommentThreadListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.commentThreadsListView.contentDescription = getString(R.string.conversation_list_root_content_description)

        // Without the extra, the screen behaves as the all-threads entry.
        val initState = intent.getIntExtra(STATE_INIT_STATE, STATE_ALL_THREADS)

        // The row-threads and create-new entries both start on the Row tab. For example,
        // startForResultForAddNewToRow passes STATE_CREATE_NEW_THREAD (1), so initialTab is ROW
        // and showAddNewUponLoad is true on a fresh start.
        val initialTab = when (initState) {
            STATE_ROW_THREADS, STATE_CREATE_NEW_THREAD -> CommentThreadsFilter.ROW
            else -> CommentThreadsFilter.ALL
        }

        // The load trace starts only on a fresh start, not on recreation, and is tagged with the
        // tab the screen opened on. stopTrace later ends it.
        if (savedInstanceState == null) {
            val trace = UILabel.CONVERSATIONS_THREAD_LIST_LOAD_UI_AVAILABLE
            FirebaseReporter.startTrace(trace)
            val attr = when (initialTab) {
                CommentThreadsFilter.ALL -> AccessPoint.ALL
                else -> AccessPoint.ROW
            }
            FirebaseReporter.addAttribute(trace, attr)
        }

        // A var, because the uiState observer clears it once it has opened the keyboard, so it
        // opens the keyboard only once. It is false after recreation.
        var showAddNewUponLoad = savedInstanceState == null && initState == STATE_CREATE_NEW_THREAD
        processedDiscussionDeepLink = savedInstanceState?.getBoolean("processedDiscussionDeepLink") ?: false

        // The view model calls this back. A failed session ends the trace as failed and logs out
        // once the alert is confirmed. Viewing new conversations marks the object as updated for
        // the caller.
        val callback = object : Callback {

            override fun onWelcomeScreenNeeded() {
                stopTrace(success = false)
                errorAlert(this@CommentThreadListActivity.getString(R.string.welcome_error_login_again)) {
                    AppController.getInstance().loginStateController.initiateLogout(this@CommentThreadListActivity, 0)
                }
            }

            override fun onViewingNewConversations() {
                this@CommentThreadListActivity.setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
            }
        }

        // ViewModelProvider hands back the existing instance after a configuration change. The
        // factory, and with it the saved bundle and initial tab, is used only when a new instance
        // is created.
        commentThreadListViewModel = ViewModelProvider(
            this,
            CommentsViewModelFactory(
                resources,
                objectInfoHolder,
                initialTab,
                callback,
                savedInstanceState?.getBundle("view_model"),
                conversationsRepository,
                accountInfoRepository,
                asyncConversationsRepository,
                asyncCommentAttachmentRepository,
                metricsProvider,
                contentResolver,
                maxUploadFileSize
            )
        ).get(CommentThreadListViewModel::class.java)
            .apply {
                // Runs on every onCreate, including after rotation, so the list is always fetched
                // again.
                load()
                // Each emission replaces the list items, may open a deep-linked discussion, and
                // then scrolls once the list has laid out.
                threads.observe(this@CommentThreadListActivity) { threads ->
                    this@CommentThreadListActivity.binding.commentThreadsListView.setItems(threads)

                    // Open a deep-linked discussion
                    if (!processedDiscussionDeepLink && intent.hasExtra(STATE_INIT_DISCUSSION_ID)) {
                        // hasExtra has already been checked, so the default of 0 is not reached
                        // here.
                        val discussionId = intent.getLongExtra(STATE_INIT_DISCUSSION_ID, 0)
                        val commentId = intent.getLongExtra(STATE_INIT_COMMENT_ID, 0L)
                        // Finds the row whose id matches the discussion and takes its thread
                        // locator. Error and delete-placeholder rows carry no locator, so matching
                        // one of them is treated as not found.
                        val locator = threads
                            .find { thread -> thread.id == discussionId }
                            ?.let { thread ->
                                when (thread) {
                                    is CommentThreadViewModel -> thread.commentThread.locator
                                    is CommentThreadLoadingViewModel -> thread.commentThread.locator
                                    is CommentReplyViewModel -> thread.commentThread.locator
                                    is CommentReplyLoadingViewModel -> thread.commentThread.locator
                                    is CommentThreadNewLineViewModel -> thread.commentThread.locator
                                    is CommentThreadErrorViewModel -> null
                                    is CommentDeletePlaceholderViewModel -> null
                                }
                            }
                        // Set before opening, so later emissions never retry, even when the
                        // discussion was not found.
                        processedDiscussionDeepLink = true

                        if (locator != null) {
                            // Request code 2 sends the result into the second branch of
                            // onActivityResult.
                            CommentThreadActivity.startForResultAndScrollToComment(this@CommentThreadListActivity, locator, 2, commentId)
                        } else {
                            this@CommentThreadListActivity.errorAlert(this@CommentThreadListActivity.getString(R.string.conversation_not_found), null)
                        }
                    }

                    // The scroll waits for layout so that it targets the positions of the newly
                    // set items.
                    binding.commentThreadsListView.postUntilLayout {
                        scrollToCommentIfNeeded(scrollToBottom, neverScrolledByUser, this@apply, this@CommentThreadListActivity.binding)
                    }
                }
                // Each emission rebuilds the screen's visibility, the authoring box and the
                // selection from one state object.
                uiState.observe(this@CommentThreadListActivity) { uiState ->
                    binding.progressBar.visibility = if (uiState.isLoading) View.VISIBLE else View.GONE

                    // An empty or null header leaves the text already shown in place.
                    if (!uiState.header.isNullOrEmpty()) {
                        binding.commentContextDetailsText.text = uiState.header
                    }

                    binding.commentContextDetails.visibility = if (!uiState.isLoading) View.VISIBLE else View.GONE

                    // The sheet is shown on every emission that has this flag set.
                    if (uiState.showAttachmentBottomSheetDialog)  {
                        showAddAttachmentBottomSheet(binding.commentInputView)
                    }

                    // The empty view appears only after loading has finished with no threads. Its
                    // text tells editable sheets apart from read-only ones.
                    binding.commentThreadsEmpty.root.visibility = if (!uiState.isLoading && uiState.noCommentThreads) View.VISIBLE else View.GONE
                    if (!uiState.isLoading && uiState.noCommentThreads) {
                        binding.commentThreadsEmpty.secondaryText.setText(
                            if (uiState.isEditable)
                                R.string.comment_empty_screen_description
                            else
                                R.string.comment_empty_screen_description_read_only
                        )
                    }

                    binding.commentInputView.also { commentInputView ->
                        commentInputView.visibility = if (!uiState.isLoading && uiState.isEditable) View.VISIBLE else View.GONE
                        commentInputView.setCommentHolder(uiState.header)
                        // Edit mode wins over everything. Because && binds tighter than ||, the
                        // second branch runs either when the screen is loaded and editable and
                        // (empty with openIfEmpty still set, or showAddNewUponLoad), or whenever
                        // the draft text is not blank. For example, a first load with no threads
                        // on an editable sheet opens the keyboard and clears both flags, so later
                        // emissions fall to the else branch unless a draft exists.
                        when {
                            uiState.authoringBoxState.editMode -> {
                                commentInputView.onEditComment(uiState.authoringBoxState.text)
                            }
                            !uiState.isLoading && uiState.isEditable && (uiState.noCommentThreads && openIfEmpty || showAddNewUponLoad) ||
                            uiState.authoringBoxState.text.isNotBlank() -> {
                                commentInputView.exitEditingMode()
                                commentInputView.setText(uiState.authoringBoxState.text)
                                commentInputView.openKeyboard()
                                showAddNewUponLoad = false
                                openIfEmpty = false
                            }
                            else -> {
                                commentInputView.exitEditingMode()
                            }
                        }
                    }

                    // While loading or empty the list is hidden and its bottom margin is reset to
                    // 0. The input-view layout listener sets the margin again later.
                    binding.commentThreadsListView.also { commentThreadsListView ->
                        if (uiState.isLoading || uiState.noCommentThreads) {
                            commentThreadsListView.visibility = View.GONE
                            val layoutParams = commentThreadsListView.layoutParams as CoordinatorLayout.LayoutParams
                            layoutParams.bottomMargin = 0
                        } else {
                            commentThreadsListView.visibility = View.VISIBLE
                        }

                        // The selected row is scrolled to an offset of the app bar height so that
                        // it sits just below the bar. A null position clears the highlight.
                        uiState.selectedPosition?.let { selectedPosition ->
                            commentThreadsListView.setSelectedItem(selectedPosition)
                            commentThreadsListView.postUntilLayout {
                                commentThreadsListView.scrollToPositionWithTopOffset(selectedPosition, binding.appBar.height)
                            }
                        } ?: commentThreadsListView.clearSelection()
                    }

                    // Once loading is done, the trace is given the thread and comment totals. Only
                    // full and loading thread rows are counted. For example, two threads with 3
                    // and 1 comments report ThreadCount "2" and CommentCount "4".
                    if (!uiState.isLoading) {
                        this.threads.value?.let { threadViewModelItems ->
                            val threads = ArrayList<CommentThread>()
                            for (item in threadViewModelItems) {
                                var thread = (item as? CommentThreadViewModel)?.commentThread
                                if (thread == null) {
                                    thread = (item as? CommentThreadLoadingViewModel)?.commentThread
                                }
                                if (thread != null) {
                                    threads.add(thread)
                                }
                            }

                            var commentCount = 0
                            for (thread in threads) {
                                commentCount += thread.commentCount
                            }

                            val trace = UILabel.CONVERSATIONS_THREAD_LIST_LOAD_UI_AVAILABLE
                            FirebaseReporter.addAttribute(trace, ThreadCount(threads.size.toString()))
                            FirebaseReporter.addAttribute(trace, CommentCount(commentCount.toString()))
                            stopTrace(success = true)
                        }
                    }

                }
            }
            .also {
                // The base class property refers to the same instance as
                // commentThreadListViewModel.
                viewModel = it
            }

        // collect uploading attachment items
        launch {
            // Both collectors run in the activity's coroutine scope and push upload progress and
            // composition state into the input view.
            commentThreadListViewModel.uploadingAttachmentList.collect(UploadingFilesCollector(this@CommentThreadListActivity))
        }

        launch {
            viewModel.compositionStateFlow.collect(CompositionStateCollector(this@CommentThreadListActivity))
        }

        // Must run after the view model exists, because it selects the tab for the view model's
        // current filter.
        setupFilterToolbar(grid)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setThreadListClickListeners()

        // Obtained only once per activity instance. onDestroy releases it with the same argument.
        if (bitmapCache == null) {
            bitmapCache = BitmapCacheRepository.obtainBitmapCache(
                getSession(),
                resources.displayMetrics,
                1
            )
        }

        (binding.appBar.layoutParams as CoordinatorLayout.LayoutParams).apply {
            // The cast requires the layout to give the app bar this behavior. Otherwise onCreate
            // throws a ClassCastException.
            val behavior = behavior as AppBarScrollWithListBehavior
            behavior.setScrollTarget(binding.commentThreadsListView)
        }

        // Keeps the list's top offset equal to the app bar height after every layout pass of the
        // bar.
        binding.appBar.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            binding.commentThreadsListView.setTopItemOffset(binding.appBar.height)
        }

        // Non-null here, because the block above has just assigned it.
        binding.commentThreadsListView.bitmapCache = bitmapCache!!

        binding.commentThreadsListView.addOnScrollListener(
            createCommentThreadListScrollListener(commentThreadListViewModel, binding.commentThreadsListView, binding.commentInputView)
        )

        // Sets the first bottom margin to the input view's height so that the last thread is not
        // hidden under the authoring box.
        binding.commentInputView.postUntilLayout {
            (binding.commentThreadsListView.layoutParams as CoordinatorLayout.LayoutParams).apply {
                bottomMargin = binding.commentInputView.height
            }
        }

        binding.commentInputView.also { commentInputView ->
            commentInputView.setBitmapCache(bitmapCache)

            // On each relayout of the input view, the picker is repositioned and the list's bottom
            // margin follows the input height. When the box grows upward, the list scrolls by the
            // same amount. For example, a top moving from 1000 to 940 scrolls the list by 60 px so
            // the bottom content stays in view.
            commentInputView.addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, _ ->

                binding.atMentionPicker.updateAtMentionPickerLayout(binding.commentInputView, binding.appBar)

                val viewHeight = bottom - top
                binding.commentThreadsListView.also { commentThreadsListView ->
                    commentThreadsListView.post {
                        (commentThreadsListView.layoutParams as CoordinatorLayout.LayoutParams)
                            .apply {
                                bottomMargin = viewHeight
                            }
                        commentThreadsListView.requestLayout()
                    }
                    // While a comment is being edited, the selected comment is scrolled back under
                    // the app bar instead of keeping the plain grow offset.
                    if (commentThreadListViewModel.isEditingComment()) {
                        commentThreadsListView.postUntilLayout {
                            commentThreadListViewModel.selectedPosition?.let { selectedPosition ->
                                (commentThreadsListView.layoutParams as CoordinatorLayout.LayoutParams).apply {
                                    bottomMargin = viewHeight
                                }
                                commentThreadsListView.scrollToPositionWithTopOffset(selectedPosition, binding.appBar.height)
                            }
                        }
                    } else if (top < oldTop) {
                        commentThreadsListView.post {
                            commentThreadsListView.scrollBy(0, oldTop - top)
                        }
                    }
                }
            }

            // The button states are refreshed on every change. The text reaches the view model
            // only while it reports a healthy state.
            commentInputView.setOnTextChanged { text ->
                commentInputView.updateReplyAndSaveButtonStates(commentThreadListViewModel.compositionStateFlow.value)
                if (commentThreadListViewModel.isHealthyState()) {
                    commentThreadListViewModel.onAuthoringBoxTextChange(text)
                }
            }
            // An active edit saves the edited comment. Otherwise the text starts a new thread and
            // the metric is reported.
            commentInputView.setOnPostComment { text ->
                commentThreadListViewModel.editingCommentState?.comment?.also { comment ->
                    saveComment(comment, text)
                } ?: run {
                    MetricsEvents.makeUIAction(Action.ADD_NEW_COMMENT_THREAD).report()
                    addThread(text)
                }
            }
            commentInputView.setOnShowPicker { showPicker ->
                binding.atMentionPicker.visibility = if (showPicker) View.VISIBLE else View.GONE
            }
            commentInputView.setOnAtMentionStarted {
                MetricsEvents.makeUIAction(Action.AT_MENTION_STARTED).report()
            }
            commentInputView.setAreAtMentionsSupported(commentThreadListViewModel.areAtMentionsEnabled())
            commentInputView.setAreAttachmentsSupported(commentThreadListViewModel.areAttachmentsEnabled())
            commentInputView.setOnFilterChanged { filter -> binding.atMentionPicker.setFilter(filter) }
            commentInputView.setOnEditHintClicked {
                binding.commentThreadsListView.stopScroll()
                MetricsEvents.makeUIAction(Action.COMMENT_AUTHORING_BOX_TAPPED, Label.COMMENT_SCREEN_LIST).report()
            }
            commentInputView.setOnReplyTextClicked {
                scrollToBottom(binding.commentThreadsListView)
            }
            // A null session email becomes an empty string, so an author is always set.
            commentInputView.setAuthor(Person.createSingleUser(getSession().getUserEmail() ?: "", ContactUtil.makeFullName(getSession().getFirstName(), getSession().getLastName()), getSession().getProfileImage()))
            commentInputView.setOnAddAttachmentClicked {
                commentThreadListViewModel.onAddAttachmentClick()
            }
            commentInputView.setOnDeleteAttachmentClick { attachmentEntry ->
                commentThreadListViewModel.deleteAttachmentEntry(attachmentEntry)
            }
            commentInputView.setOnAttachmentItemClick { attachment ->
                openMenuForAttachment(attachment)
            }
            // The metric fires only for work apps that have the at-mention setting on, and only
            // when the change starts a new mention.
            commentInputView.setOnAtMentionTextAdded { text, start, cursor ->
                if (isWorkApp && accountInfoRepository.getWorkappsAtMentionEnabled() && startsNewAtMention(text.toString(), start, cursor)) {
                    MetricsEvents.makeUIAction(Action.WORKAPPS_AT_MENTION_COMMENT).report()
                }
            }
            setSuggestions(commentInputView)
        }

        // The picker searches contacts in the scope of the object's defining sheet. A pick both
        // reports the metric and inserts the option into the input.
        binding.atMentionPicker.also { atMentionPicker ->
            atMentionPicker.init(getSession(), SheetId(getObject().definingSheetId), bitmapCache!!, contactsSearchRepository)
            atMentionPicker.setPickHandler { option ->
                MetricsEvents.makeUIAction(Action.AT_MENTION_INSERTED).report()
                binding.commentInputView.onOptionSelected(option)
            }
        }

        isInitialized = true

    }

    /**
     * Disables the tab's view and, when disabling, recolours its single TextView child with the
     * neutral color. If there is no TextView child, or more than one, the colour is left alone.
     */
    private fun setEnabled(tab: TabLayout.Tab, isEnabled: Boolean) {
        tab.view.isEnabled = isEnabled
        if (!isEnabled) {
            tab.view.children()
                .filterIsInstance<TextView>()
                .singleOrNull()
                ?.setTextColor(MaterialColors.getColor(tab.view, R.attr.colorOnSurfaceNeutral))
        }
    }

    /**
     * Checks run in order. The first scrolls to the bottom when no comment or position is pending.
     * A pending comment id is scrolled to and then cleared, so it is used only once. A selected
     * position is scrolled to and kept. Each branch stops later automatic scrolls to the bottom.
     */
    private fun scrollToCommentIfNeeded(scrollToBottom: Boolean, neverScrolledByUser: Boolean, viewModel: CommentThreadListViewModel, binding: ActivityCommentThreadListBinding) {
        when {
            (scrollToBottom || neverScrolledByUser) && (viewModel.selectedPosition == null && viewModel.scrollToCommentId == null) -> {
                scrollToBottom(binding.commentThreadsListView)
                this.scrollToBottom = false
            }
            viewModel.scrollToCommentId != null -> {
                this.scrollToBottom = false
                binding.commentThreadsListView.scrollToCommentWithTopOffset(viewModel.scrollToCommentId!!, binding.appBar.height)
                viewModel.scrollToCommentId = null
            }
            viewModel.selectedPosition != null -> {
                this.scrollToBottom = false
                binding.commentThreadsListView.scrollToPositionWithTopOffset(viewModel.selectedPosition!!, binding.appBar.height)
            }
        }
    }

    /**
     * Report grids hide the tabs and get no tab listener, so their filter never changes here.
     */
    private fun setupFilterToolbar(grid: Grid) {
        if (grid is ReportGrid) {
            binding.tabs.visibility = View.GONE

            return
        }
        // The tab is selected before the listener is attached, so this first selection does not
        // call changeFilter.
        getTabForFilter(commentThreadListViewModel.filter)?.select()

        // The Row tab is only enabled if there is a selected Row
        getTabForFilter(CommentThreadsFilter.ROW)?.let { rowTab ->
            setEnabled(rowTab, getObject() is Row)
        }

        // On selection, the scroll and keyboard flags are re-armed, the row highlight is cleared,
        // and the tab label is mapped back to a filter. A label matching none of the three filter
        // strings throws.
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The draft is read before the dialog is dismissed and handed to changeFilter so
                // it carries over to the new filter.
                val draft = binding.commentInputView.text
                dismissActiveDialog()
                scrollToBottom = true
                commentThreadListViewModel.neverScrolledByUser = true
                openIfEmpty = true
                binding.commentThreadsListView.clearSelection()
                val filter = when (tab?.text) {
                    getString(R.string.comment_filter_all) -> {
                        MetricsEvents.makeUIAction(Action.COMMENT_CONTEXT_FILTER_TAPPED, Label.COMMENT_CONTEXT_ALL).report()
                        CommentThreadsFilter.ALL
                    }
                    getString(R.string.comment_filter_row) -> {
                        MetricsEvents.makeUIAction(Action.COMMENT_CONTEXT_FILTER_TAPPED, Label.COMMENT_CONTEXT_ROW).report()
                        CommentThreadsFilter.ROW
                    }
                    getString(R.string.comment_filter_sheet) -> {
                        MetricsEvents.makeUIAction(Action.COMMENT_CONTEXT_FILTER_TAPPED, Label.COMMENT_CONTEXT_SHEET).report()
                        CommentThreadsFilter.SHEET
                    }
                    else -> throw IllegalStateException()
                }
                commentThreadListViewModel.changeFilter(filter, draft)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Tabs are matched by their visible text against the filter's string resource. Null means no
     * tab has that text.
     */
    private fun getTabForFilter(filter: CommentThreadsFilter): TabLayout.Tab? {
        val tabText = when (filter) {
            CommentThreadsFilter.ALL -> getString(R.string.comment_filter_all)
            CommentThreadsFilter.ROW -> getString(R.string.comment_filter_row)
            CommentThreadsFilter.SHEET -> getString(R.string.comment_filter_sheet)
        }

        // getTabAt returns null for an index outside the tabs, so the last pass of the loop finds
        // nothing.
        for (i in 0..binding.tabs.tabCount) {
            if (binding.tabs.getTabAt(i)?.text == tabText) {
                return binding.tabs.getTabAt(i)
            }
        }
        return null
    }

    /**
     * Android calls this only for configuration changes the activity handles itself. The
     * empty-state icon then takes the landscape or portrait dimensions.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val (width, height) = when (ScreenUtil.isLandscape(this)) {
            true -> {
                val width = resources.getDimensionPixelSize(R.dimen.comment_empty_state_icon_landscape_width)
                val height = resources.getDimensionPixelSize(R.dimen.comment_empty_state_icon_landscape_height)
                width to height
            }
            else -> {
                val width = resources.getDimensionPixelSize(R.dimen.comment_empty_state_icon_portrait_width)
                val height = resources.getDimensionPixelSize(R.dimen.comment_empty_state_icon_portrait_height)
                width to height
            }
        }

        binding.commentThreadsEmpty.icon.layoutParams.apply {
            this.width = width
            this.height = height
        }
    }

    /**
     * The cache is released only if it was obtained, and only once, because the field is set to
     * null right after.
     */
    override fun onDestroy() {
        bitmapCache?.let {
            BitmapCacheRepository.releaseBitmapCache(1)
            bitmapCache = null
        }
        isInitialized = false
        super.onDestroy()
    }

    /**
     * True only when both the base class and this onCreate finished.
     */
    override fun isInitialized(): Boolean = super.isInitialized() && isInitialized

    override fun reportMetricsScreen() = MetricsScreen.COMMENT_THREAD_LIST.report()

    /**
     * Request code 2 is used for CommentThreadActivity and 3 for OpenAttachmentActivity in this
     * file. Result codes 2 and 3 map to the Updated and RefreshNeeded statuses.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Result 2 reloads the list and, if an intent came back, starts it with request code 2
            // so that its result lands in the next branch. Result 3 asks the caller to refresh and
            // closes this screen.
            1 -> when (resultCode) {
                2 -> {
                    setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
                    updateData()
                    data?.let { startActivityForResult(it, 2) }
                }
                3 -> {
                    setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
                    finish()
                }
                else -> Unit
            }
            2 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // Without data the id is 0, and the scroll and the attachment-status update
                    // run with that id.
                    val threadId = data?.getLongExtra("selectedThreadId", 0) ?: 0
                    binding.commentThreadsListView.scrollToCommentWithTopOffset(threadId, binding.appBar.height)
                    commentThreadListViewModel.updateCommentThreadAttachmentStatus(threadId)
                }
                // A changed thread reloads the list. The order of the reload and the status update
                // differs between results 2 and 3 but does not change what either one does.
                2 -> {
                    updateData()
                    setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
                }
                3 -> {
                    updateData()
                    setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
                }
                else -> Unit
            }
            // A result of 3 from the attachment viewer closes this screen and asks the caller to
            // refresh.
            3 -> when (resultCode) {
                3 -> {
                    setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
                    finish()
                }
                else -> Unit
            }
        }
    }

    /**
     * Back first leaves comment editing, and only a second press leaves the screen.
     */
    override fun onBackPressed() {
        if (commentThreadListViewModel.isEditingComment()) {
            commentThreadListViewModel.cancelCommentEdit()
        } else {
            super.onBackPressed()
        }
    }

    private fun updateData() {
        commentThreadListViewModel.load()
    }

    override fun getGrid(): Grid = getObject().grid

    /**
     * Routes list interactions either to the view model or to CommentThreadActivity with request
     * code 2.
     */
    private fun setThreadListClickListeners() {
        binding.commentThreadsListView.callback = (object : CommentThreadListView.Callback {
            // Comments are loaded lazily. A loading placeholder that scrolls into view asks the
            // view model for that thread's comments.
            override fun onItemVisible(item: CommentViewModel) {
                (item as? CommentThreadLoadingViewModel)?.let {
                    commentThreadListViewModel.loadCommentsFor(it.commentThread)
                }
            }

            // Returning false when there are no options leaves the long press unconsumed.
            override fun onItemLongClickListener(item: CommentViewModel, position: Int): Boolean {
                val options = item.longPressOptions
                if (options.isEmpty()) {
                    return false
                }
                showBottomSheet(item, position, options)
                return true
            }

            override fun onItemClickListener(item: CommentViewModel) {
                MetricsEvents.makeUIAction(Action.COMMENT_COMMENT_TAPPED).report()
                when (item) {
                    is CommentThreadViewModel -> {
                        val locator = item.commentThread.locator
                        CommentThreadActivity.startForResult(activity, locator, 2)
                    }
                    is CommentReplyViewModel -> {
                        val locator = item.commentThread.locator
                        CommentThreadActivity.startForResult(activity, locator, 2)
                    }
                    else -> {}
                }
            }

            override fun onItemMoreClicked(item: CommentViewModel) {
                commentThreadListViewModel.toggleExpanded(item)
            }

            override fun onItemShowRepliesClicked(commentThread: CommentViewModel) {
                commentThreadListViewModel.toggleShowReplies(commentThread)
            }

            // The extra true argument opens the thread for replying. A delete placeholder opens
            // its parent thread.
            override fun onItemReplyClicked(item: CommentViewModel) {
                MetricsEvents.makeUIAction(Action.COMMENT_REPLY_TAPPED, Label.COMMENT_SCREEN_LIST).report()
                when (item) {
                    is CommentThreadViewModel -> {
                        val locator = item.commentThread.locator
                        CommentThreadActivity.startForResult(activity, locator, 2, true)
                    }
                    is CommentReplyViewModel -> {
                        val locator = item.commentThread.locator
                        CommentThreadActivity.startForResult(activity, locator, 2, true)
                    }
                    is CommentReplyLoadingViewModel -> throw IllegalStateException()
                    is CommentDeletePlaceholderViewModel -> {
                        val locator = item.comment.parent.locator
                        CommentThreadActivity.startForResult(activity, locator, 2, true)
                    }
                    else -> {}
                }
            }

            // Local attachments are opened from their info alone, with a null locator. Request
            // code 3 brings the result back to onActivityResult.
            override fun onAttachmentClicked(attachment: Attachment) {
                MetricsEvents.makeUIAction(Action.COMMENT_ATTACHMENT_TAPPED, Label.COMMENT_SCREEN_LIST).report()
                OpenAttachmentActivity.startForResult(
                    this@CommentThreadListActivity,
                    if (attachment.info.isLocal) null else attachment.locator,
                    attachment.info,
                    false,
                    3,
                    ApptentiveEngagement.ATTACHMENT_VIEWED
                )
            }

            override fun onAttachmentErrorMessageClicked(commentId: Long, commentThread: CommentThread) {
                showAttachmentErrorRecoveryBottomSheet(commentId, commentThread, binding.commentInputView)
            }

            override fun onLinkClicked(url: String) {
                MetricsEvents.makeUIAction(Action.COMMENT_HYPERLINK_TAPPED, Label.COMMENT_SCREEN_LIST).report()
                // The URL is handed to any app that handles ACTION_VIEW for it.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        })
    }

    /**
     * The long-pressed row stays highlighted while the sheet is open. When the sheet is dismissed,
     * the highlight is cleared unless the view model has taken over the selection, as editing
     * does.
     */
    private fun showBottomSheet(commentViewModel: CommentViewModel, position: Int, options: List<ChoiceBottomSheetItem>) {
        val parameters = ChoiceBottomSheetViewModel(
            title = null,
            mode = ChoiceBottomSheetDialogFragment.Mode.LIST,
            items = options
        )
        ChoiceBottomSheetDialogFragment.newInstance(
            model = parameters,
            onDismiss = {
                // Deselect the row unless the view model still holds a selected position
                if (commentThreadListViewModel.selectedPosition == null) {
                    binding.commentThreadsListView.clearSelection()
                }
            },
            onSelectionMade = { selection ->
                val selected = selection.single()
                when (selected) {
                    // Only full thread and reply rows can be edited. Any other row type throws.
                    CommentViewModel.editCommentBottomSheetItem -> {
                        MetricsEvents.makeUIAction(Action.COMMENT_ACTIONS_EDIT_COMMENT_TAPPED).report()
                        val comment = when (commentViewModel) {
                            is CommentThreadViewModel -> commentViewModel.comment!!
                            is CommentReplyViewModel -> commentViewModel.comment
                            else -> throw IllegalStateException()
                        }
                        editComment(comment, position)
                    }
                    // Deleting goes through a confirmation. Success marks the object updated and
                    // closes the active dialog.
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
                        // A toast appears only when there is text and the clipboard copy reports
                        // success.
                        if (!text.isNullOrBlank() && copyToClipboard(text)) {
                            Toast.makeText(activity, R.string.comment_message_copied, Toast.LENGTH_SHORT).show()
                        }
                    }
                    else -> error("unexpected selection $selection")
                }
                true
            }
        ).show(supportFragmentManager, "bottom_sheet")
        // Highlights the long-pressed row once the sheet has been shown.
        binding.commentThreadsListView.setSelectedItem(position)
    }

    /**
     * Shares the confirmation flow with other screens. On success the object is marked updated and
     * the dialog is dismissed.
     */
    private fun askDeleteComment(viewModel: CommentViewModel) {
        askDeleteCommentImpl(this, this, this.commentThreadListViewModel, viewModel, onSuccess = {
            setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
            dismissActiveDialog()
        })
    }

    private fun askDeleteThread(viewModel: CommentViewModel) {
        askDeleteThreadImpl(this, this, this.commentThreadListViewModel, viewModel, onSuccess = {
            setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
            dismissActiveDialog()
        })
    }

    /**
     * A tap while an earlier add or save is still running is dropped. The coroutine then calls the
     * scope-taking addThread overload.
     */
    private fun addThread(text: String?) {
        if (processingJob?.isActive == true) {
            return // already running
        }

        processingJob = launch {
            addThread(this, text)
        }
    }

    private fun saveComment(comment: Comment, text: String?) {
        // Text that is null or blank after trimming saves nothing. Only the trimmed text is sent.
        val trimmedText = text?.trim()
        if (trimmedText.isNullOrEmpty()) {
            return
        }

        if (processingJob?.isActive == true) {
            return // already running
        }

        // Errors from the save and from the UI steps after it go to the same comment error
        // handler, which asks for a refresh when needed.
        processingJob = launch {
            fun handleError(error: Throwable) {
                createCommentErrorHandler(this@CommentThreadListActivity, this@CommentThreadListActivity) {
                    setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
                }.onError(error) { /* ignore unexpected error */ }
            }

            // The progress dialog's cancel action cancels this coroutine.
            showDelayedProgress(getString(R.string.saving)) {
                cancel()
            }

            // If the save fails, the code returns before leaving edit mode, so the draft stays in
            // the input.
            try {
                commentThreadListViewModel.saveComment(comment, trimmedText)
            } catch (t: Throwable) {
                handleError(t)
                return@launch
            }

            try {
                binding.commentInputView.exitEditingMode()
                ApptentiveEngagement.COMMENT_SAVED.report()
                setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
                dismissActiveDialog()
            } catch (t: Throwable) {
                handleError(t)
            }
        }
    }

    /**
     * The view model records the comment and position, and its uiState then puts the input box
     * into edit mode.
     */
    private fun editComment(comment: Comment, position: Int) {
        commentThreadListViewModel.onEditComment(comment, position)
    }

    /**
     * Scrolls to the last item. For example, 5 items scroll to index 4. An empty or unloaded list
     * gives -1, which equals NO_POSITION, so nothing scrolls and false is returned.
     */
    internal fun scrollToBottom(view: CommentThreadListView): Boolean {
        val threads = commentThreadListViewModel.threads.value
        val lastViewModelIndex = (threads?.size ?: 0) - 1

        if (lastViewModelIndex != RecyclerView.NO_POSITION) {
            view.scrollToPosition(lastViewModelIndex)
            return true
        }
        return false
    }

    companion object {
        /**
         * Start activity for result to view a conversation for the given row.
         */
        fun startForResultForRow(context: Activity, holder: Locator<out CommentThreadHolder>, requestCode: Int) = startForResult(context, holder, requestCode, STATE_ROW_THREADS)

        /**
         * Start activity for result to view a conversation for the given row, the conversation will start out
         * showing the comments for the discussion and comment IDs passed in
         */
        fun startForResultForRow(context: Activity, holder: Locator<out CommentThreadHolder>, requestCode: Int, discussionId: Long, commentId: Long) = startForResult(context, holder, requestCode, STATE_ROW_THREADS, discussionId, commentId)

        /**
         * Start activity for result to add a new conversation to the given row.
         */
        fun startForResultForAddNewToRow(context: Activity, holder: Locator<out CommentThreadHolder>, requestCode: Int) = startForResult(context, holder, requestCode, STATE_CREATE_NEW_THREAD)

        /**
         * Opens on the All tab without a deep link.
         */
        fun startForResultForAll(context: Activity, holder: Locator<out CommentThreadHolder>, requestCode: Int) = startForResult(context, holder, requestCode, STATE_ALL_THREADS)

        fun startForResultForAll(context: Activity, holder: Locator<out CommentThreadHolder>, requestCode: Int, discussionId: Long, commentId: Long) = startForResult(context, holder, requestCode, STATE_ALL_THREADS, discussionId = discussionId, commentId = commentId)

        /**
         * A zero id is not put into the intent, so a discussion id of 0 means hasExtra is false
         * and no deep link is opened.
         */
        private fun startForResult(context: Activity, holder: Locator<out CommentThreadHolder>, requestCode: Int, initState: Int, discussionId: Long = 0, commentId: Long = 0L) {
            Logger.w("List of conversations page will be opened")
            val intent = Intent(context, CommentThreadListActivity::class.java)
            fillIntent(intent, holder)
            intent.putExtra(STATE_INIT_STATE, initState)

            if (discussionId != 0L) {
                intent.putExtra(STATE_INIT_DISCUSSION_ID, discussionId)
            }

            if (commentId != 0L) {
                intent.putExtra(STATE_INIT_COMMENT_ID, commentId)
            }

            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Intent extra keys read back by onCreate.
         */
        const val STATE_INIT_STATE = "init_state"
        const val STATE_INIT_DISCUSSION_ID = "init_discussion_id"
        const val STATE_INIT_COMMENT_ID = "init_comment_id"
        /**
         * Values for the init-state extra. Only the row and create-new values open the Row tab.
         */
        const val STATE_ROW_THREADS = 0
        const val STATE_CREATE_NEW_THREAD = 1
        const val STATE_ALL_THREADS = 2

        /**
         * Creates the scroll listener added to the thread list in onCreate.
         */
        internal fun createCommentThreadListScrollListener(viewModel: CommentThreadListViewModel,
                                                  view: CommentThreadListView,
                                                  commentInputView: CommentInputView): RecyclerView.OnScrollListener {

            return CommentThreadListScrollListener(viewModel, view, commentInputView)
        }

        /**
         * Adds a SUCCEEDED or FAILED result attribute to the load trace, then stops it.
         */
        private fun stopTrace(success: Boolean) {
            val trace = UILabel.CONVERSATIONS_THREAD_LIST_LOAD_UI_AVAILABLE
            FirebaseReporter.addAttribute(trace, if (success) LoadResult.SUCCEEDED else LoadResult.FAILED)
            FirebaseReporter.stopTrace(trace)
        }
    }
}
