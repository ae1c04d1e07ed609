/*
 * Action that removes one comment from a thread and suspends until that removal finishes before
 * reporting back.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.util.await
import kotlinx.coroutines.CoroutineScope

internal class DeleteCommentAction(private val commentThread: CommentThread,private val comment: Comment?) : KtAction<Boolean> {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Suspends until the removal completes.
        commentThread.removeComment(comment).await()
        // Only ever returns true; no path here yields false.
        return true
    }
}
