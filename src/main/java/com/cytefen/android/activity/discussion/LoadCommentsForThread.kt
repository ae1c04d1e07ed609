/*
 * Queues a thread for comment loading without suspending, tagged with the current polling
 * generation.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.logger.Logger
import com.cytefen.android.model.CommentThread
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.onClosed
import kotlinx.coroutines.channels.onFailure

suspend fun ConversationsViewModel.loadCommentsForThread(thread: CommentThread) {
    Logger.v("CommentThreadListViewModel add into queue for load comments for:" + thread.id)
    threadToLoadChannel.trySend(ConversationsViewModel.PollingEntry(thread, getCurrentPollingGeneration()))
        .onClosed { throw it ?: ClosedSendChannelException("Channel was closed normally") }
        .onFailure { throw it ?: IllegalStateException("Unexpected trySend failure") }
}
