/*
 * Saves a new comment thread from non-blank text, showing a delayed progress dialog while the
 * suspend call runs; on success it scrolls the list to the bottom, reports the save and marks the
 * object updated, and any failure goes to the comment error handler, which marks the object as
 * needing refresh.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.R
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.metrics.ApptentiveEngagement

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal suspend fun CommentThreadListActivity.addThread(scope: CoroutineScope, commentText: String?) {
    if (commentText.isNullOrBlank()) {
        return
    }

    // The dialog's callback cancels the caller's scope, which aborts the suspended save below.
    showDelayedProgress(getString(R.string.saving)) {
        scope.cancel()
    }

    try {
        commentThreadListViewModel.addCommentThread(commentText)

        binding.commentThreadsListView.post { scrollToBottom(binding.commentThreadsListView) }
        ApptentiveEngagement.COMMENT_SAVED.report()
        setObjectStatus(ObjectInfoActivity.ObjectStatus.Updated)
        dismissActiveDialog()
    } catch (e: Throwable) {
        createCommentErrorHandler(this, this) {
            setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
        }.onError(e) {
        }
    }
}
