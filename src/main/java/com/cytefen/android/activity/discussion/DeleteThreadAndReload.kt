/*
 * Deletes a whole thread, reached from either a thread or a reply view model. It waits on the IO
 * dispatcher until removal finishes, then reports a metrics event and reloads the conversation.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConversationsViewModel.deleteThreadAndReload(viewModel: CommentViewModel) {
    val commentThread = when (viewModel) {
        is CommentThreadViewModel -> viewModel.commentThread
        is CommentReplyViewModel -> viewModel.commentThread
        else -> throw IllegalStateException()
    }

    withContext(Dispatchers.IO) {
       removeCommentThreadAndAwait(commentThread)
    }

    metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.COMMENT_THREAD_DELETED))
    load()
}
