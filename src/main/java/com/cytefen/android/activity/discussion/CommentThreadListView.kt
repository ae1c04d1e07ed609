/*
 * Shows a discussion's comments as a vertical RecyclerView list of mixed rows: thread starters,
 * replies, loading and error rows, delete placeholders and new-line rows. setItems stores the
 * CommentViewModel list and creates the adapter on its first call; the adapter maps each model
 * class to a view type, inflates the matching binding and hands the model to a holder's bindValue.
 * Holders share the view's highlightedItem, callback, bitmapCache, commentMaxLines and one pulsing
 * animation, and they send taps, link clicks and visibility to callback. Because callback and
 * bitmapCache are lateinit, both must be set before the first row binds. Item decorations add
 * spacing above the first row, between rows and below the last row.
 */
package com.cytefen.android.activity.discussion

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.AnimatedVectorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.color.MaterialColors
import com.cytefen.android.R
import com.cytefen.android.databinding.CommentThreadItemBinding
import com.cytefen.android.databinding.CommentThreadItemErrorBinding
import com.cytefen.android.databinding.CommentThreadItemLoadingBinding
import com.cytefen.android.databinding.CommentThreadNewLineBinding
import com.cytefen.android.databinding.CommentThreadReplyDeletePlaceholderBinding
import com.cytefen.android.databinding.CommentThreadReplyItemBinding
import com.cytefen.android.databinding.CommentThreadReplyItemLoadingBinding
import com.cytefen.android.databinding.CommentThreadStarterDeletePlaceholderBinding
import com.cytefen.android.databinding.ViewAttachmentRowLayoutInCommentBinding
import com.cytefen.android.databinding.ViewAttachmentUploadErrorBinding
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.CommentThread
import com.cytefen.smsheet.Linkifier

class CommentThreadListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {


    /**
     * Receives every user action and visibility report from the rows; reading it before assignment
     * throws, and it is read during binding.
     */
    lateinit var callback: Callback
    /**
     * Passed to each avatar view on bind; like callback, it must be set before any row binds.
     */
    lateinit var bitmapCache: BitmapCache
    /**
     * Backing list for the adapter; null until setItems runs, and the adapter then reports zero
     * items.
     */
    private var commentThreads: List<CommentViewModel>? = null
    private val layoutManager: LinearLayoutManager
    /**
     * Line limit for collapsed comment text; expanded text uses Int.MAX_VALUE instead.
     */
    private val commentMaxLines: Int = resources.getInteger(R.integer.comment_max_lines)
    /**
     * A single animation instance shared by every loading row, so all of them pulse in step.
     */
    private val loadingAnimation: AlphaAnimation = createAnimation()
    /**
     * Adapter position of the selected row, or null; holders compare it to their bind position to
     * set isSelected.
     */
    private var highlightedItem: Int? = null

    /**
     * Extra decorations added on top of the base one in init; each setter keeps a reference so it
     * can remove the old decoration before adding a new one.
     */
    private var bottomOffsetDecoration: CommentItemDecoration? = null
    private var topOffsetDecoration: CommentItemDecoration? = null

    /**
     * The rows report every interaction through these methods; the view itself changes no model
     * state.
     */
    interface Callback {
        fun onItemClickListener(viewModel: CommentViewModel)
        fun onItemLongClickListener(viewModel: CommentViewModel, position: Int): Boolean
        fun onItemMoreClicked(viewModel: CommentViewModel)
        fun onItemShowRepliesClicked(commentThread: CommentViewModel)
        fun onItemVisible(viewModel: CommentViewModel)
        fun onItemReplyClicked(viewModel: CommentViewModel)
        fun onLinkClicked(url: String)
        fun onAttachmentClicked(attachment: Attachment)
        fun onAttachmentErrorMessageClicked(commentId: Long, commentThread: CommentThread)
    }

    init {
        layoutManager = LinearLayoutManager(context)

        this.setLayoutManager(layoutManager)

        // Do not animate item move events.
        val animator = DefaultItemAnimator()
        animator.moveDuration = 0L
        this.itemAnimator = animator

        // Base spacing: the first row gets comment_top_margin above it, inner rows get
        // comment_between_item_margin, and the last row gets comment_top_margin below it.
        addItemDecoration(CommentItemDecoration(
            resources.getDimensionPixelOffset(com.cytefen.android.R.dimen.comment_top_margin),
            resources.getDimensionPixelOffset(com.cytefen.android.R.dimen.comment_between_item_margin),
            resources.getDimensionPixelOffset(com.cytefen.android.R.dimen.comment_top_margin)))
    }

    fun setTopItemOffset(spaceInPixel: Int) {

        // If the value is unchanged, it returns early so that no identical decoration is stacked
        // and no relayout is triggered.
        topOffsetDecoration?.let { if (it.topOffset == spaceInPixel) return }
        // RecyclerView adds up the offsets from all decorations, so this adds spaceInPixel to the
        // base top margin of the first row only. For example, a 40 px value on a 16 px base margin
        // gives 56 px.
        val topOffsetDecoration = CommentItemDecoration(spaceInPixel, 0, 0)

        // delete original top offset decoration if there is one
        this.topOffsetDecoration?.let { removeItemDecoration(it) }
        this.topOffsetDecoration = topOffsetDecoration
        addItemDecoration(topOffsetDecoration)
    }

    fun setBottomItemOffset(spaceInPixel: Int) {
        // Mirrors setTopItemOffset: it returns early on the same value, and the new decoration
        // adds spaceInPixel below the last row only, stacked on the base bottom margin.
        bottomOffsetDecoration?.let { if (it.bottomOffset == spaceInPixel) return }
        val bottomOffsetDecoration = CommentItemDecoration(0, 0, spaceInPixel)

        this.bottomOffsetDecoration?.let { removeItemDecoration(it) }
        this.bottomOffsetDecoration = bottomOffsetDecoration
        addItemDecoration(bottomOffsetDecoration)
    }

    /**
     * Replaces the list reference without copying it, so later changes to the caller's list reach
     * the adapter only through another setItems or notify call.
     */
    fun setItems(commentThreads: List<CommentViewModel>) {
        this.commentThreads = commentThreads

        if (adapter == null) {
            adapter = CommentThreadListViewAdapter().apply {
                // Item ids come from each view model's id (see getItemId), so ids must be unique
                // within the list for stable ids to match holders to items.
                setHasStableIds(true)
            }
        } else {
            // An existing adapter already reads commentThreads, so a full change notification is
            // enough to rebind every row.
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Both the previous and the new position are notified so their holders rebind and update
     * isSelected. If the two are equal, the same row is simply rebound twice.
     */
    fun setSelectedItem(position: Int?) {
        val oldPosition = highlightedItem
        highlightedItem = position

        adapter?.let { adapter ->
            oldPosition?.let { adapter.notifyItemChanged(it) }
            highlightedItem?.let { adapter.notifyItemChanged(it) }
        }
    }

    fun clearSelection() {
        setSelectedItem(null)
    }

    /**
     * Read-only view of the current selection for code in the same module.
     */
    internal val selection: Int?
        get() = highlightedItem

    /**
     * It starts a smooth scroll and then calls scrollToPositionWithOffset, which places the row
     * with its top edge topOffset pixels below the list's top.
     */
    fun scrollToPositionWithTopOffset(position: Int, topOffset: Int) {
        smoothScrollToPosition(position)
        layoutManager.scrollToPositionWithOffset(position, topOffset)
    }

    /**
     * Does a linear search for the first row whose comment id equals commentId, then scrolls to it
     * the same way as scrollToPositionWithTopOffset. It returns false when no list is set or
     * nothing matches.
     */
    fun scrollToCommentWithTopOffset(commentId: Long, topOffset: Int): Boolean {
        commentThreads ?: return false

        for ((index, viewModel) in commentThreads!!.withIndex()) {
            // The when covers every model subtype. Loading, error and placeholder rows yield null
            // and never match, as does a thread row whose comment is null.
            val itemCommentId = when (viewModel) {
                is CommentThreadViewModel -> viewModel.comment?.id
                is CommentReplyViewModel -> viewModel.id
                is CommentThreadNewLineViewModel -> viewModel.id
                is CommentReplyLoadingViewModel, is CommentThreadLoadingViewModel,
                is CommentThreadErrorViewModel, is CommentDeletePlaceholderViewModel -> null
            }

            if (itemCommentId == commentId) {
                smoothScrollToPosition(index)
                layoutManager.scrollToPositionWithOffset(index, topOffset)
                return true
            }
        }

        return false
    }

    private fun configureAttachmentIndicator(
        attachmentIndicator: TextView,
        viewModelAttachments: List<Attachment>
    ) {

        // The indicator shows while at least one attachment is still uploading. For example,
        // [uploaded, uploading] shows it and [uploaded] hides it.
        val showIndicator = viewModelAttachments.any { it.info.isUploading }
        attachmentIndicator.isVisible = showIndicator
        // Every AnimatedVectorDrawable among the compound drawables is started on each bind,
        // whether or not the indicator is visible.
        attachmentIndicator.compoundDrawablesRelative.forEach {
            if (it is AnimatedVectorDrawable) {
                it.start()
            }
        }
    }

    private fun configureAttachmentUploadError(
        binding: ViewAttachmentUploadErrorBinding,
        viewModelAttachments: List<Attachment>,
        commentId: Long,
        commentThread: CommentThread,
        callback: CommentThreadListView.Callback
    ) {
        // The error banner is shown only when nothing is uploading and at least one attachment is
        // in the error state. For example, [uploading, error] hides it, while [done, error] shows
        // it.
        val isUploading = viewModelAttachments.any { it.info.isUploading }
        val hasError = viewModelAttachments.any { it.info.isInErrorState }
        binding.attachmentDidNotPostParent.isGone = isUploading || hasError.not()
        // The listener is reset on every bind so a recycled holder reports the ids of the item it
        // currently shows.
        binding.attachmentDidNotPostParent.setOnClickListener {
            callback.onAttachmentErrorMessageClicked(commentId, commentThread)
        }
    }

    /**
     * Each row has two overlapping text views. The plain one always receives the text, and the
     * spanned one is used only when there are links. Switching between them uses INVISIBLE rather
     * than GONE, so the plain view keeps its layout, which the truncation check and layout
     * listener read.
     */
    private fun setCommentText(
        text: String,
        links: List<Linkifier.LinkSpec>,
        commentText: TextView,
        commentTextWithSpans: TextView,
        viewModel: CommentViewModel,
        position: Int
    ) {
        commentText.text = text

        // With no links, the spanned view is hidden but keeps any old text and listeners from an
        // earlier bind; it just cannot be seen.
        if (links.isEmpty()) {
            // Use normal comment text view, no spans
            commentText.visibility = View.VISIBLE
            commentTextWithSpans.visibility = View.INVISIBLE
        } else {
            // Use comment text view with spans
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(text)

            // Each LinkSpec's start and end index into text. Every range gets a ClickableSpan that
            // passes that link's url to callback.onLinkClicked.
            for(link in links) {
                spannableStringBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(v: View) {
                        callback.onLinkClicked(link.url)
                    }
                }, link.start, link.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            commentTextWithSpans.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
            // LinkMovementMethod is what routes taps on the text to the ClickableSpans.
            commentTextWithSpans.movementMethod = LinkMovementMethod.getInstance()

            commentText.visibility = View.INVISIBLE
            commentTextWithSpans.visibility = View.VISIBLE
            // The spanned view gets the same click and long-click callbacks as the row, so tapping
            // its non-link text acts like tapping the row.
            commentTextWithSpans.setOnClickListener {
                callback.onItemClickListener(viewModel)
            }

            commentTextWithSpans.setOnLongClickListener {
                callback.onItemLongClickListener(viewModel, position)
            }
        }
    }


    private fun createAnimation(): AlphaAnimation {
        // Fades between 50% and 100% opacity over one second, reversing direction on each repeat,
        // without end.
        val animation = AlphaAnimation(.5f, 1f)
        animation.duration = 1000
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE

        return animation
    }

    /**
     * A null text collapses the view with GONE. Any non-null text, even an empty one, makes it
     * visible.
     */
    private fun setTextOrHide(textView: TextView,text: String?) {
        if (text == null) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = text
        }
    }

    // True when the last visible line of the text is ellipsized
    private val TextView.isTruncated: Boolean
        get() {
            // Before the first layout pass, layout is null, so lineCount is 0 and the result is
            // false. Only the last line is checked, because ellipsizing at maxLines happens there.
            val lineCount = layout?.lineCount ?: 0
            return lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0
        }

    /**
     * Gives the first row topOffset above it and the last row bottomOffset below it, and puts
     * middleOffset above every row after the first.
     */
    class CommentItemDecoration(
        val topOffset: Int,
        private val middleOffset: Int,
        val bottomOffset: Int) : ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // For three items, position 0 gets (top, 0), position 1 gets (middle, 0) and position
            // 2 gets (middle, bottom).
            val position = parent.getChildAdapterPosition(view)
            // When the list has one item, this branch wins, so that item gets the top offset
            // and also the bottom offset.
            if (position == 0) {
                outRect.set(0, topOffset, 0, if (position == state.itemCount - 1) bottomOffset else 0)
            } else if (position == state.itemCount - 1) {
                outRect.set(0, middleOffset, 0, bottomOffset)
            } else {
                outRect.set(0, middleOffset, 0, 0)
            }
        }
    }

    /**
     * Each row type has its own view type constant. getItemViewType and onCreateViewHolder must
     * stay in step, since onBindViewHolder casts each holder to the class created for its model.
     */
    private inner class CommentThreadListViewAdapter : Adapter<ViewHolder>() {
        val viewTypeThread = 0
        val viewTypeReply = 1
        val viewTypeReplyLoading = 2
        val viewTypeReplyDeletePlaceholder = 3
        val viewTypeThreadStarterDeletePlaceholder = 4
        val viewTypeThreadStarterLoading = 5
        val viewTypeThreadStarterError = 6
        val viewTypeNewRedLine = 7

        /**
         * Creates a holder for each view type: the adapter inflates the matching binding without
         * attaching it to the parent and wraps it in that type's holder. An unknown type throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            return when (viewType) {
                viewTypeThread -> {
                    val binding = CommentThreadItemBinding.inflate(LayoutInflater.from(context), parent, false)
                    CommentThreadListViewHolder(binding)
                }

                viewTypeReply -> {
                    val binding = CommentThreadReplyItemBinding.inflate(LayoutInflater.from(context), parent, false)
                    CommentReplyViewHolder(binding)
                }

                viewTypeReplyLoading -> {
                    val binding = CommentThreadReplyItemLoadingBinding.inflate(LayoutInflater.from(context), parent, false)
                    CommentReplyLoadingViewHolder(binding)
                }

                viewTypeReplyDeletePlaceholder -> {
                    val binding = CommentThreadReplyDeletePlaceholderBinding.inflate(LayoutInflater.from(context), parent, false)
                    CommentDeletePlaceholderViewHolder(binding)
                }

                viewTypeThreadStarterDeletePlaceholder -> {
                    val binding = CommentThreadStarterDeletePlaceholderBinding.inflate(LayoutInflater.from(context), parent, false)
                    CommentStarterDeletePlaceholderViewHolder(binding)
                }

                viewTypeThreadStarterLoading -> {
                    val binding = CommentThreadItemLoadingBinding.inflate(LayoutInflater.from(context), parent, false)
                    CommentThreadLoadingViewHolder(binding)
                }

                viewTypeThreadStarterError -> {
                    val binding = CommentThreadItemErrorBinding.inflate(LayoutInflater.from(context), parent, false)
                    CommentThreadErrorViewHolder(binding)
                }

                viewTypeNewRedLine -> {
                    val binding = CommentThreadNewLineBinding.inflate(LayoutInflater.from(context), parent, false)
                    CommentThreadNewLineViewHolder(binding)
                }

                else -> throw IllegalStateException()
            }
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // If no list is set, it returns without binding anything.
            val commentThreadViewModel = commentThreads?.get(position) ?: return
            // Delete placeholders have two holder classes, chosen by threadStarter in
            // getItemViewType, so the bind step checks the holder class instead of the model.
            // New-line rows fall through to Unit because their holder has nothing to bind.
            when (commentThreadViewModel) {
                is CommentThreadViewModel -> (viewHolder as CommentThreadListViewHolder).bindValue(commentThreadViewModel, position)
                is CommentThreadLoadingViewModel -> (viewHolder as CommentThreadLoadingViewHolder).bindValue(commentThreadViewModel)
                is CommentThreadErrorViewModel -> (viewHolder as CommentThreadErrorViewHolder).bindValue(commentThreadViewModel)
                is CommentReplyViewModel -> (viewHolder as CommentReplyViewHolder).bindValue(commentThreadViewModel, position)
                is CommentReplyLoadingViewModel -> (viewHolder as CommentReplyLoadingViewHolder).bindValue()
                is CommentDeletePlaceholderViewModel -> when (viewHolder) {
                    is CommentDeletePlaceholderViewHolder -> viewHolder.bindValue(commentThreadViewModel)
                    is CommentStarterDeletePlaceholderViewHolder -> viewHolder.bindValue(commentThreadViewModel)
                    else -> throw IllegalStateException("unexpected holder $viewHolder")
                }
                else -> Unit
            }
        }

        override fun getItemViewType(position: Int): Int {
            // This throws only if called with no list, which cannot happen while getItemCount
            // reports 0 for a null list.
            val viewModel = commentThreads?.get(position) ?: throw IllegalStateException()

            return when (viewModel) {
                is CommentThreadViewModel -> viewTypeThread
                is CommentReplyViewModel ->  viewTypeReply
                is CommentReplyLoadingViewModel -> viewTypeReplyLoading
                is CommentThreadLoadingViewModel -> viewTypeThreadStarterLoading
                is CommentDeletePlaceholderViewModel -> if (viewModel.threadStarter)
                    viewTypeThreadStarterDeletePlaceholder
                else
                    viewTypeReplyDeletePlaceholder
                is CommentThreadErrorViewModel -> viewTypeThreadStarterError
                is CommentThreadNewLineViewModel -> viewTypeNewRedLine
            }
        }

        override fun getItemCount(): Int = commentThreads?.size ?: 0

        override fun getItemId(position: Int): Long = commentThreads?.get(position)!!.id
    }

    /**
     * The layout is static, so this holder has no bind step.
     */
    private inner class CommentThreadNewLineViewHolder(binding: CommentThreadNewLineBinding) : ViewHolder(binding.root)

    private inner class CommentThreadErrorViewHolder(private val binding: CommentThreadItemErrorBinding) : ViewHolder(binding.root) {
        /**
         * Fills in the author, avatar and optional holder description of a thread starter that
         * could not be loaded, then reports the row as visible.
         */
        fun bindValue(viewModel: CommentThreadErrorViewModel) {
            binding.contactName.text = viewModel.authorName
            binding.face.setBitmapCache(bitmapCache)
            binding.face.setPerson(viewModel.person, false)
            setTextOrHide(binding.commentHolder, viewModel.commentHolderDescription)
            // onItemVisible fires on every bind, including rebinds from notify calls, so the
            // callback can receive repeats for the same item.
            callback.onItemVisible(viewModel)
        }
    }

    private inner class CommentDeletePlaceholderViewHolder(private val binding: CommentThreadReplyDeletePlaceholderBinding) : ViewHolder(binding.root) {
        /**
         * A deleted reply can still offer a reply button, shown only when the model allows it.
         */
        fun bindValue(viewModel: CommentDeletePlaceholderViewModel) {
            binding.commentReply.isVisible = viewModel.showReplyButton
            binding.commentReply.setOnClickListener {
                callback.onItemReplyClicked(viewModel)
            }
        }
    }

    private inner class CommentStarterDeletePlaceholderViewHolder(private val binding: CommentThreadStarterDeletePlaceholderBinding) : ViewHolder(binding.root) {
        fun bindValue(viewModel: CommentDeletePlaceholderViewModel) {
            // The hidden-replies toggle is collapsed when the model gives no text. A tap logs a
            // hide action if all replies are showing, or a show action otherwise, and then hands
            // the placeholder to the callback.
            setTextOrHide(binding.commentShowReply, viewModel.hiddenRepliesText)
            binding.commentShowReply.setOnClickListener {
                val action = if (viewModel.showAllReplies) Label.COMMENT_REPLIES_HIDE else Label.COMMENT_REPLIES_SHOW
                MetricsEvents.makeUIAction(Action.COMMENT_THREAD_EXPAND_REPLIES_TAPPED, action).report()
                callback.onItemShowRepliesClicked(viewModel)
            }
        }
    }

    private inner class CommentThreadLoadingViewHolder(private val binding: CommentThreadItemLoadingBinding) : ViewHolder(binding.root) {
        fun bindValue(viewModel: CommentThreadLoadingViewModel) {
            binding.contactName.text = viewModel.authorName
            binding.face.setBitmapCache(bitmapCache)

            binding.face.setPerson(viewModel.person, false)
            setTextOrHide(binding.commentHolder, viewModel.commentHolderDescription)

            callback.onItemVisible(viewModel)

            // The animation is started only if the row has none, so rebinding a row does not
            // restart its pulse from the beginning.
            if (binding.root.animation == null) {
                binding.root.startAnimation(loadingAnimation)
            }
        }
    }

    private inner class CommentReplyViewHolder(private val binding: CommentThreadReplyItemBinding) : ViewHolder(binding.root) {

        init {
            // Whether the text is truncated is known only after layout, so each layout change
            // checks it again for the reply bound at that time.
            binding.commentText.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                commentThread?.let { updateTruncation(it) }
            }
        }

        /**
         * The model last bound to this holder; the layout listener reads it, and it is null before
         * the first bind.
         */
        var commentThread: CommentReplyViewModel? = null

        fun bindValue(viewModel: CommentReplyViewModel, position: Int) {
            // Set first, so any layout triggered by the text update below sees the new model.
            commentThread = viewModel
            this.itemView.isSelected = highlightedItem?.let { it == position } ?: false
            this.binding.contactName.text = viewModel.name

            setCommentText(viewModel.text, viewModel.links, binding.commentText, binding.commentTextWithSpans, viewModel, position)

            binding.face.setBitmapCache(bitmapCache)
            binding.face.setPerson(viewModel.person, false)
            binding.commentDate.text = viewModel.date

            // The reply listener is set only when the button is shown. A hidden button may keep
            // the listener from an earlier bind, but it cannot be tapped.
            if (viewModel.showReplyButton) {
                binding.commentReply.isVisible = true
                binding.commentReply.setOnClickListener {
                    callback.onItemReplyClicked(viewModel)
                }
            } else {
                binding.commentReply.isGone = true
            }

            // Expanded text has no line limit and the button reads "less". Collapsed text is
            // capped at commentMaxLines and the button reads "more". Both text views get the same
            // limit, so switching between them does not change the height.
            if (viewModel.showExpandedText) {
                binding.commentTextMoreButton.text = binding.commentTextMoreButton.context.getString(R.string.comment_less_button)
                binding.commentText.maxLines = Int.MAX_VALUE
                binding.commentTextWithSpans.maxLines = Int.MAX_VALUE
            } else {
                binding.commentTextMoreButton.text = binding.commentTextMoreButton.context.getString(R.string.comment_more_button)
                binding.commentText.maxLines = commentMaxLines
                binding.commentTextWithSpans.maxLines = commentMaxLines
            }

            bindAttachments(binding.commentAttachmentTable, viewModel.attachments)
            configureAttachmentIndicator(binding.postingAttachmentIndicator, viewModel.attachments)
            configureAttachmentUploadError(binding.attachmentError, viewModel.attachments, viewModel.id, viewModel.commentThread, callback)

            // Before the callback runs, it logs the action the tap performs: expand-less if the
            // text is expanded, expand-more otherwise.
            binding.commentTextMoreButton.setOnClickListener {
                val action = if (viewModel.showExpandedText) Label.COMMENT_EXPAND_LESS else Label.COMMENT_EXPAND_MORE
                MetricsEvents.makeUIAction(Action.COMMENT_MORE_TEXT_TAPPED, action).report()
                callback.onItemMoreClicked(viewModel)
            }

            callback.onItemVisible(viewModel)

            itemView.setOnClickListener {
                callback.onItemClickListener(viewModel)
            }

            itemView.setOnLongClickListener {
                callback.onItemLongClickListener(viewModel, position)
            }
        }

        /**
         * The check is posted so that the visibility change happens after the current layout pass
         * instead of inside the layout callback. The button stays visible when the text is
         * truncated or expanded. For example, expanded text never truncates because maxLines is
         * Int.MAX_VALUE, but the button still has to show "less".
         */
        fun updateTruncation(commentThread: CommentReplyViewModel) {
            binding.commentTextMoreButton.post {
                if (binding.commentText.isTruncated || commentThread.showExpandedText) {
                    binding.commentTextMoreButton.isVisible = true
                } else {
                    binding.commentTextMoreButton.isGone = true
                }
            }
        }
    }

    private inner class CommentReplyLoadingViewHolder(val binding: CommentThreadReplyItemLoadingBinding) : ViewHolder(binding.root) {

        /**
         * Like the thread loading row, it starts the shared pulse only when none is running on
         * this row.
         */
        fun bindValue() {
            if (binding.root.animation == null) {
                binding.root.startAnimation(loadingAnimation)
            }
        }
    }

    private inner class CommentThreadListViewHolder(private val binding: CommentThreadItemBinding) : ViewHolder(binding.root) {

        init {
            // Does the same as the reply holder: it checks truncation again after each layout of
            // the plain text view.
            binding.commentText.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                commentThread?.let { updateTruncation(it) }
            }
        }

        var commentThread: CommentThreadViewModel? = null

        fun bindValue(viewModel: CommentThreadViewModel, position: Int) {


            // A row counts as selected only when highlightedItem equals this bind position; a null
            // selection leaves the row unselected.
            itemView.isSelected = (highlightedItem?.let { it == position }) ?: false

            val hasDescription = viewModel.commentHolderDescription != null

            //this constraint is set of CommentThreadListViewHolder root
            val constraintSet = ConstraintSet().let {
                // The constraints are rebuilt from the root's current state on every bind, because
                // a recycled holder may last have shown an item with the opposite description
                // state.
                it.clone(itemView as ConstraintLayout)
                it
            }
            // With a holder description, the name loses its right constraint and wraps its text,
            // leaving room for the description. Without one, the name is pinned to the parent's
            // right edge.
            if (hasDescription) {
                constraintSet.clear(R.id.contact_name, ConstraintSet.RIGHT)
            } else {
                constraintSet.connect(R.id.contact_name, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            }
            constraintSet.applyTo(itemView as ConstraintLayout)

            //the name wraps its content when the holder description is shown
            binding.contactName.layoutParams = binding.contactName.layoutParams.apply {
                width = if (hasDescription) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    0//match constraints
                }
            }


            binding.contactName.text = viewModel.name

            // A null comment text is bound as an empty string.
            setCommentText(viewModel.text ?: "", viewModel.links, binding.commentText, binding.commentTextWithSpans, viewModel, position)

            binding.face.setBitmapCache(bitmapCache)
            binding.face.setPerson(viewModel.person, false)
            binding.commentDate.text = viewModel.date
            // The blue dot marks a discussion whose isDiscussionUnread flag is set.
            binding.unreadBlueDot.isVisible = viewModel.isDiscussionUnread

            commentThread = viewModel

            setTextOrHide(binding.commentShowReply, viewModel.hiddenRepliesText)
            setTextOrHide(binding.commentHolder, viewModel.commentHolderDescription)

            if (viewModel.showExpandedText) {
                binding.commentTextMoreButton.text = binding.commentTextMoreButton.context.getString(R.string.comment_less_button)
                binding.commentText.maxLines = Int.MAX_VALUE
                binding.commentTextWithSpans.maxLines = Int.MAX_VALUE
            } else {
                binding.commentTextMoreButton.text = binding.commentTextMoreButton.context.getString(R.string.comment_more_button)
                binding.commentText.maxLines = commentMaxLines
                binding.commentTextWithSpans.maxLines = commentMaxLines
            }

            bindAttachments(binding.commentAttachmentTable, viewModel.attachments)
            configureAttachmentIndicator(binding.postingAttachmentIndicator, viewModel.attachments)
            // When the thread has no comment, 0 is passed as the comment id.
            configureAttachmentUploadError(binding.attachmentError, viewModel.attachments, viewModel.comment?.id ?: 0L, viewModel.commentThread, callback)
            // The toggle shows the collapse icon while all replies are showing and the expand icon
            // otherwise, matching the hide or show label logged on tap.
            binding.commentShowReply.setCompoundDrawablesWithIntrinsicBounds(
                if (viewModel.showAllReplies) com.cytefen.android.R.drawable.ic_button_reply_collapse else com.cytefen.android.R.drawable.ic_button_reply_expand,
                0, 0, 0)

            binding.commentShowReply.setOnClickListener {
                val action = if (viewModel.showAllReplies) Label.COMMENT_REPLIES_HIDE else Label.COMMENT_REPLIES_SHOW
                MetricsEvents.makeUIAction(Action.COMMENT_THREAD_EXPAND_REPLIES_TAPPED, action).report()
                callback.onItemShowRepliesClicked(viewModel)
            }

            binding.commentTextMoreButton.setOnClickListener {
                val action = if (viewModel.showExpandedText) Label.COMMENT_EXPAND_LESS else Label.COMMENT_EXPAND_MORE
                MetricsEvents.makeUIAction(Action.COMMENT_MORE_TEXT_TAPPED, action).report()
                callback.onItemMoreClicked(viewModel)
            }

            if (viewModel.showReplyButton) {
                binding.commentReply.isVisible = true
            } else {
                binding.commentReply.isGone = true
            }

            // Unlike the reply holder, this holder sets the reply listener on every bind, whether
            // or not the button is visible.
            binding.commentReply.setOnClickListener {
                callback.onItemReplyClicked(viewModel)
            }

            itemView.setOnClickListener {
                callback.onItemClickListener(viewModel)
            }

            itemView.setOnLongClickListener {
                callback.onItemLongClickListener(viewModel, position)
            }

            // Visibility is reported last, after every view for this item has been bound.
            callback.onItemVisible(viewModel)
        }

        fun updateTruncation(commentThread: CommentThreadViewModel) {
            binding.commentTextMoreButton.post {
                if (binding.commentText.isTruncated || commentThread.showExpandedText) {
                    binding.commentTextMoreButton.isVisible = true
                } else {
                    binding.commentTextMoreButton.isGone = true
                }
            }
        }
    }

    /**
     * Rebuilds the attachment rows from scratch on each bind, so a recycled container never keeps
     * rows from an earlier item. An empty list hides the container and leaves it empty.
     */
    private fun bindAttachments(container: LinearLayout, attachments: List<Attachment>) {
        container.isVisible = attachments.isEmpty().not()
        container.removeAllViews()

        val inflater = LayoutInflater.from(container.context)
        attachments.forEach { attachment ->
            val attachmentRowLayoutInCommentBinding = ViewAttachmentRowLayoutInCommentBinding.inflate(inflater, container, false)
            val attachmentInfo = attachment.info
            val hasError = attachmentInfo.isInErrorState
            attachmentRowLayoutInCommentBinding.apply {
                attachmentsNameText.apply {
                    text = attachmentInfo.name
                    // Attachments that are still uploading are drawn at half opacity, and all
                    // others at full opacity.
                    alpha = if (attachmentInfo.isUploading) ResourcesCompat.getFloat(resources, R.dimen.lodestar_half_opacity) else ResourcesCompat.getFloat(
                        resources,
                        R.dimen.lodestar_full_opacity
                    )
                    // Attachments in the error state get the error icon at the start of the name;
                    // all others get the normal attachment icon.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ResourcesCompat.getDrawable(
                            resources,
                            if (hasError) R.drawable.ic_conversation_attachment_error_on_bg
                            else R.drawable.ic_conversation_attachment_on_bg, context.theme
                        ), null, null, null
                    )
                }
                root.setOnClickListener {
                    callback.onAttachmentClicked(attachment)
                }
                // Error rows are outlined in the theme's colorError; all other rows get a
                // transparent stroke, which resets a stroke left from earlier.
                root.strokeColor = if (hasError) MaterialColors.getColor(attachmentRowLayoutInCommentBinding.root, R.attr.colorError) else android.graphics.Color.TRANSPARENT
            }
            container.addView(attachmentRowLayoutInCommentBinding.root)
        }
    }
}
