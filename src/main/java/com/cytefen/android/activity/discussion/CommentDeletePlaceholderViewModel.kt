/*
 * Holds what a row for a deleted comment needs: the comment, whether it starts the thread,
 * hidden-replies text and reply flags, keyed by the comment's id.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.Comment

class CommentDeletePlaceholderViewModel(val comment: Comment,
                                        val threadStarter: Boolean,
                                        val hiddenRepliesText: String?,
                                        val showAllReplies: Boolean,
                                        val showReplyButton: Boolean): CommentViewModel(comment.id)
