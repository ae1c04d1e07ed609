/*
 * Pairs a comment thread with an id for a loading-replies row.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.CommentThread

class CommentReplyLoadingViewModel(
    id: Long,
    val commentThread: CommentThread) : CommentViewModel(id)
