/*
 * Shows a scrolling list of comments, one row per Comment, each with the creator's face, display
 * name, modification date, text with tappable links, and a table of attachments. Callers pass the
 * list through setItems and must set the bitmap cache and CommentViewListener before rows bind,
 * because both are lateinit and read during binding. The selected index lives on the outer view;
 * setSelected and clearSelected rebind the affected rows so bindValue can recolor them. Link taps,
 * attachment taps and long presses are all forwarded to the listener.
 */
package com.cytefen.android.activity.discussion

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.AttachmentComparator
import com.cytefen.android.model.AttachmentHolder
import com.cytefen.android.model.Comment
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.util.FileTypeLookup
import com.cytefen.android.contacts.views.FaceView
import com.cytefen.android.widgets.email.EMailAddress
import com.cytefen.smsheet.DateFormatter
import com.cytefen.smsheet.Linkifier

import java.util.ArrayList
import java.util.Collections

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class CommentListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle)
{
    private val _groupFaceBackgroundColor = ResourcesCompat.getColor(resources, R.color.comment_group_faces_bg, context.theme)
    private val _groupDrawable = resources.getDrawable(R.drawable.ic_sharing_group, null)
    private val _layoutManager = LinearLayoutManager(context)

    init {
        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip a full relayout of its parent on notify calls.
        setHasFixedSize(true)
        layoutManager = _layoutManager
        itemAnimator = DefaultItemAnimator()
    }

    /**
     * Read by the adapter, which only exists after setItems has assigned this, so binding never
     * sees it uninitialized.
     */
    private lateinit var _comments: List<Comment>
    private lateinit var _bitmapCache: BitmapCache

    /**
     * Read from long-press, attachment-click and link-click handlers; using any of them before
     * setCommentViewListener throws UninitializedPropertyAccessException.
     */
    private lateinit var _commentViewListener: CommentThreadView.CommentViewListener
    private val _selectedColor = ContextCompat.getColor(context, R.color.impact_blue_opacity_12)
    private val _unselectedColor = ContextCompat.getColor(context, R.color.white_bg)
    val firstVisiblePosition: Int
        get() = _layoutManager.findFirstVisibleItemPosition()
    /**
     * Pixel offset of the first visible row's top below the top padding, or 0 when that row has no
     * view, for example an empty list where the position is -1; pairs with setSelectionFromTop to
     * restore a scroll state.
     */
    val firstVisiblePositionTop: Int
        get() = _layoutManager.findViewByPosition(firstVisiblePosition)?.let { it.top - paddingTop } ?: 0

    /**
     * Keeps the caller's list reference; the first call creates the adapter, and later calls only
     * ask it to rebind every row.
     */
    fun setItems(comments: List<Comment>) {
        _comments = comments
        if (adapter == null) {
            adapter = CommentListAdapter()
        }
        else {
            adapter?.notifyDataSetChanged()
        }
    }

    private var _selectedCommentIndex: Int? = null
    /**
     * Both the old and new rows must be rebound so each recomputes its background in bindValue;
     * for example, moving from 2 to 5 notifies row 2 and then row 5.
     */
    fun setSelected(index: Int) {
        val originalSelectedIndex = _selectedCommentIndex
        _selectedCommentIndex = index
        // we're updating a row in a recyclerview, so we need to notify the original position has changed
        originalSelectedIndex?.let { adapter?.notifyItemChanged(it) }
        // and notify that we've changed the new position
        adapter?.notifyItemChanged(index)
    }

    fun clearSelected() {
        val originalSelectedIndex = _selectedCommentIndex
        _selectedCommentIndex = null
        originalSelectedIndex?.let { adapter?.notifyItemChanged(it) }
    }

    fun setBitmapCache(bitmapCache: BitmapCache) {
        _bitmapCache = bitmapCache
    }

    fun setCommentViewListener(listener: CommentThreadView.CommentViewListener)
    {
        _commentViewListener = listener
    }

    private var _isEditable: Boolean = false
    fun setIsEditable(isEditable: Boolean)
    {
        _isEditable = isEditable
    }

    /**
     * The offset is measured from the list's top padding, matching what firstVisiblePositionTop
     * returns.
     */
    fun setSelectionFromTop(position: Int, positionTop: Int) {
        scrollToPosition(position)
        _layoutManager.scrollToPositionWithOffset(position, positionTop)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (isInEditMode) {
        }
    }

    fun scrollToBottom() {
        adapter?.let { scrollToPosition(it.itemCount - 1) }
    }

    inner class CommentListAdapter : RecyclerView.Adapter<CommentListViewHolder>()
    {
        /**
         * attachToRoot is false because RecyclerView attaches row views itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentListViewHolder
        {
            val view = LayoutInflater.from(context).inflate(R.layout.comment_row, parent, false)

            return CommentListViewHolder(view)
        }

        override fun onBindViewHolder(holder: CommentListViewHolder, position: Int)
        {
            holder.bindValue(_comments[position])
            // The listener captures the position and comment at bind time and returns true so the
            // long press is consumed.
            holder.setOnLongClickListener(View.OnLongClickListener {
                _commentViewListener.onOpenCommentActionsMenu(position, _comments[position])
                true
            })
        }

        override fun getItemCount(): Int
        {
            return _comments.size
        }
    }

    inner class CommentListViewHolder(view: View): RecyclerView.ViewHolder(view)
    {
        private val _faceView: FaceView = view.findViewById(R.id.face)
        private val _attributionTextView: TextView = view.findViewById(R.id.comment_author_text)
        private val _commentTextView: TextView = view.findViewById(R.id.comment_text)
        private val _commentTextViewWithSpans: TextView = view.findViewById(R.id.comment_text_with_spans)
        private val _dateTextView: TextView = view.findViewById(R.id.comment_date_text)
        private val _attachmentsListTable: TableLayout = view.findViewById(R.id.attachment_table)
        private val _layoutCommentContent: ConstraintLayout = view.findViewById(R.id.layout_comment_content)

        internal fun bindValue(comment: Comment)
        {
            initTextView(comment)
            initAttachmentTableView(getSortedAttachments(comment))
            initFaceView(comment)
            // A null selection never equals a position, so every row gets the unselected color
            // after clearSelected.
            itemView.setBackgroundColor(if (adapterPosition == _selectedCommentIndex) _selectedColor else _unselectedColor)
        }

        fun setOnLongClickListener(listener: View.OnLongClickListener) {
            _layoutCommentContent.setOnLongClickListener(listener)
        }

        private fun initTextView(value: Comment) {
            setCommentText(value)
            _attributionTextView.text = value.creator.displayName
            // The stored modification date is interpreted in UTC before DateFormatter formats it.
            _dateTextView.text = DateFormatter.format(DateTime(value.modificationDate, DateTimeZone.UTC))
        }

        @Suppress("ResourceType")
        private fun initAttachmentTableView(sorted: List<Attachment>) {
            // Holders are recycled, so rows left from a previous comment must be removed before
            // adding this comment's attachments.
            _attachmentsListTable.removeAllViews()
            _attachmentsListTable.visibility = if (sorted.isEmpty()) View.GONE else View.VISIBLE
            for (attachment in sorted) {
                val itemView = LayoutInflater.from(context).inflate(R.layout.view_attachment_row_layout_in_comment, _attachmentsListTable, false)
                val attachmentsNameText = itemView.findViewById<View>(R.id.attachments_name_text) as TextView
                attachmentsNameText.text = attachment.info.name
                itemView.setOnClickListener { _commentViewListener.onAttachmentClicked(attachment) }
                val imageResource = FileTypeLookup.getFileIcon(context, attachment.info.mimeType, attachment.info.type)
                val attachmentIconImage = itemView.findViewById<View>(R.id.attachment_icon_image) as ImageView
                attachmentIconImage.setImageDrawable(imageResource)
                _attachmentsListTable.addView(itemView)
            }
        }

        /**
         * Copies the attachments into a new list while holding the engine sheet's read lock and
         * sorts the copy with the default comparator; finally releases the lock even if iteration
         * or sorting throws.
         */
        private fun getSortedAttachments(holder: AttachmentHolder): List<Attachment> {
            val result = ArrayList<Attachment>()

            val engineSheet = holder.grid.engineSheet
            engineSheet.lock.lockForRead()
            try {
                for (attachment in holder.allAttachments) {
                    result.add(attachment)
                }
                Collections.sort(result, AttachmentComparator.getDefaultInstance())
            } finally {
                engineSheet.lock.unlockForRead()
            }

            return result
        }

        private fun initFaceView(value: Comment) {
            _faceView.setBitmapCache(_bitmapCache)
            // Group creators share one group drawable on the group background color; anyone else
            // is drawn from their person data.
            if (value.creator.isGroup) {
                _faceView.setCustomProfileImage(_groupDrawable, _groupFaceBackgroundColor)
            } else {
                _faceView.setPerson(value.creator, false)
            }
        }

        /**
         * The plain view always receives the text; the spanned view is filled only when getLinks
         * finds links, and exactly one of the two is left visible, INVISIBLE keeping the other's
         * space.
         */
        private fun setCommentText(comment: Comment)
        {
            val commentText = comment.text
            _commentTextView.text = commentText
            val links = getLinks(commentText)
            var linkCount = 0
            if (links != null) {
                val builder = SpannableStringBuilder()
                builder.append(commentText)

                for (spec in links) {
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(view: View) {
                            _commentViewListener.onLinkClicked(spec.url)
                        }
                    }

                    // spec offsets index commentText, which the builder holds unchanged, so each
                    // ClickableSpan covers the linked range exactly.
                    builder.setSpan(clickableSpan, spec.start, spec.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                _commentTextViewWithSpans.setText(builder, TextView.BufferType.SPANNABLE)

                // Drop URL spans on @-mentions and on e-mail addresses typed right after an '@'; count the spans that stay
                val s = _commentTextViewWithSpans.text as Spannable
                val spans = s.getSpans(0, s.length, URLSpan::class.java)
                for (span in spans) {
                    val start = s.getSpanStart(span)
                    val end = s.getSpanEnd(span)
                    val _chunk = s.subSequence(start, end).toString()
                    if (!EMailAddress.isValidAtMention(_chunk)) {
                        if (!EMailAddress.isValidAddress(_chunk) || start <= 0 || _commentTextViewWithSpans.text[start - 1] != '@') {
                            linkCount++
                            continue
                        }
                        if (start != 1 && !_commentTextViewWithSpans.text[start - 2].isWhitespace()) {
                            linkCount++
                            continue
                        }
                    }

                    // Reached when isValidAtMention accepts the chunk, or for an address preceded
                    // by '@' at the text start or after whitespace.
                    s.removeSpan(span)
                }
            }

            _commentTextView.visibility = if (linkCount == 0) View.VISIBLE else View.INVISIBLE
            _commentTextViewWithSpans.visibility = if (linkCount != 0) View.VISIBLE else View.INVISIBLE
        }

    }

    /**
     * Returns null for null text or text shorter than 5 characters, so no spanned text is built;
     * otherwise returns the Linkifier's result for the text with the argument 7.
     */
    private fun getLinks(commentText: CharSequence?): ArrayList<Linkifier.LinkSpec>? {
        return if (commentText == null || commentText.length < 5) {
            null
        } else Linkifier.getLinks(commentText, 7)
    }
}
