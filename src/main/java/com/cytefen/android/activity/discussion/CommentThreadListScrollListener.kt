/*
 * On every scroll state change it marks the view model as scrolled by the user; with an empty
 * authoring box it cancels comment editing and clears the selection, otherwise only a drag drops
 * focus from the reply text.
 */
package com.cytefen.android.activity.discussion

import androidx.recyclerview.widget.RecyclerView

class CommentThreadListScrollListener constructor(
    private val viewModel: ConversationsViewModel,
    private val commentThreadListView: CommentThreadListView,
    private val commentInputView: CommentInputView
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        viewModel.neverScrolledByUser = false
        if (viewModel.authoringboxText.isEmpty()) {
            viewModel.cancelCommentEdit()
            commentThreadListView.clearSelection()
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            commentInputView.clearReplyTextFocus()
        }
    }
}
