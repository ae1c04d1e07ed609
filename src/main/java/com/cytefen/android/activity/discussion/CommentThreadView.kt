/*
 * A layout holding a comment list and a progress bar; most public methods simply pass their calls
 * on to the list. setCommentThread copies the thread's comments while holding the sheet's read
 * lock, sorts the copy, hands it to the list and scrolls to the end. Both children are looked up
 * in onFinishInflate. Any forwarding call made before inflation, or in edit mode, reads an unset
 * lateinit field and throws.
 */
package com.cytefen.android.activity.discussion

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytefen.android.R
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.DefaultComparator
import com.cytefen.android.framework.util.BitmapCache
import java.util.ArrayList
import java.util.Collections

class CommentThreadView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {
    interface CommentViewListener {
        /**
         * Called when the user clicks on the comment's options button
         *
         * @param position The initial position of this comment
         * @param comment The comment
         */
        fun onOpenCommentActionsMenu(position: Int, comment: Comment)

        /**
         * Called when the user clicks on an attachment
         *
         * @param attachment Attachment that was clicked
         */
        fun onAttachmentClicked(attachment: Attachment)

        /**
         *
         * @param link String that represents the address a specific link should open
         */
        fun onLinkClicked(link: String)
    }

    /**
     * Set only in onFinishInflate, which skips the lookup in edit mode.
     */
    private lateinit var _commentListView: CommentListView
    private lateinit var _progressBar: ProgressBar

    /**
     * Together with firstVisiblePositionTop, this gives the two values that setSelectionFromTop
     * takes.
     */
    val firstVisiblePosition: Int
        get() = _commentListView.firstVisiblePosition

    val firstVisiblePositionTop: Int
        get() = _commentListView.firstVisiblePositionTop

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Layout previews stop here, so both child fields stay uninitialized.
        if (isInEditMode) {
            return
        }

        _commentListView = findViewById(R.id.comment_list_view)
        _progressBar = findViewById(R.id.progress_bar)
    }

    /**
     * Registers the listener on the inner list instead of on this layout.
     */
    override fun setOnCreateContextMenuListener(listener: View.OnCreateContextMenuListener) {
        _commentListView.setOnCreateContextMenuListener(listener)
    }

    /**
     * Shows or hides the progress bar.
     *
     * @param shown If `true`, shows the progress bar; otherwise, hides it.
     */
    fun setProgressShown(shown: Boolean) {
        _progressBar.visibility = if (shown) View.VISIBLE else View.GONE
    }

    fun setSelectionFromTop(firstVisibleItemPosition: Int, firstVisibleItemTop: Int) {
        _commentListView.setSelectionFromTop(firstVisibleItemPosition, firstVisibleItemTop)
    }

    fun setCommentThread(commentThread: CommentThread, isEditable: Boolean) {
        // The comments are copied under the sheet's read lock, so the list gets a snapshot rather
        // than the live collection.
        val comments = commentThread.holder.grid.engineSheet.let {
            it.lock.lockForRead()
            try {
                ArrayList<Comment>().apply { addAll(commentThread.comments) }
            } finally {
                // Unlocking in finally releases the lock even if the copy throws.
                commentThread.holder.grid.engineSheet.lock.unlockForRead()
            }
        }

        // Sorts only the local copy, so commentThread.comments keeps its own order.
        Collections.sort(comments, DefaultComparator.ForComment())
        _commentListView.setItems(comments)
        _commentListView.setIsEditable(isEditable)
        // Runs after setItems so the last comment in comparator order is brought into view.
        _commentListView.scrollToBottom()
    }

    fun setCommentViewListener(commentViewListener: CommentViewListener) {
        _commentListView.setCommentViewListener(commentViewListener)
    }

    fun setBitmapCache(bitmapCache: BitmapCache) {
        _commentListView.setBitmapCache(bitmapCache)
    }

    fun setSelected(position: Int) {
        _commentListView.setSelected(position)
    }

    fun clearSelected() {
        _commentListView.clearSelected()
    }

    fun scrollListBy(byPixels: Int) {
        // Scrolls vertically only; the horizontal offset is always 0.
        _commentListView.scrollBy(0, byPixels)
    }
}
