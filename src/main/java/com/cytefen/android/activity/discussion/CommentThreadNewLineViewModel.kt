/*
 * Pairs a comment thread with a list item id.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.CommentThread

class CommentThreadNewLineViewModel constructor(
    id: Long,
    val commentThread: CommentThread
) : CommentViewModel(id)
