/*
 * Removes a thread through the thread holder and suspends until its future completes.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.CommentThread
import com.cytefen.android.util.await

suspend fun ConversationsViewModel.removeCommentThreadAndAwait(thread: CommentThread) {
    val future = _commentThreadHolder.removeCommentThread(thread)
    future.await()
}
