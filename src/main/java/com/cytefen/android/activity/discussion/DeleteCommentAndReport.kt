/*
 * Deletes a single comment and puts a delete placeholder in its place. It checks whether the
 * comment is the last one in its thread and builds the matching placeholder. It then cancels any
 * edit of that comment, removes the comment on the IO dispatcher, reports a metrics event and
 * updates the list items.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConversationsViewModel.deleteCommentAndReport(viewModel: CommentViewModel) {
    // A thread view model without a comment returns early and deletes nothing. Any other view
    // model type throws.
    val (comment, isLastCommentInConv) = when (viewModel) {
        is CommentThreadViewModel -> {
            val com = viewModel.comment ?: return
            // A commentCount of 1 means this is the thread's only comment, so deleting it leaves
            // the thread empty.
            val lastComment = com.parent.commentCount == 1
            com to lastComment
        }
        is CommentReplyViewModel -> {
            val lastComment = viewModel.comment.parent.commentCount == 1
            viewModel.comment to lastComment
        }
        else -> throw IllegalStateException()
    }
    val thread = comment.parent

    val newViewModel = if (isLastCommentInConv) {
        CommentDeletePlaceholderViewModel(comment, threadStarter = true, null, false, showReplyButton = false)
    } else {
        when (viewModel) {
            is CommentThreadViewModel -> CommentDeletePlaceholderViewModel(
                comment,
                threadStarter = true,
                viewModel.hiddenRepliesText,
                viewModel.showAllReplies,
                false
            )
            is CommentReplyViewModel -> CommentDeletePlaceholderViewModel(
                comment,
                threadStarter = false,
                null,
                false,
                showReplyButton = viewModel.showReplyButton
            )
            else -> throw IllegalStateException()
        }
    }

    if (isEditingComment() && editingCommentState?.comment == comment) {
        cancelCommentEdit()
    }

    withContext(Dispatchers.IO) {
        removeCommentFromThread(thread, comment)
    }

    metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.COMMENT_DELETED))

    if (!isLastCommentInConv) {
        viewModelItemsLiveData.replace(viewModel, newViewModel)
    } else {
        // When the thread is emptied, all of its rows collapse into the single placeholder.
        // Otherwise only this row is swapped.
        viewModelItemsLiveData.replaceAllRelatedToThread(thread, listOf(newViewModel))
    }

}
