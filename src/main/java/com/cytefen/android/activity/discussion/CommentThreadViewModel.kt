/*
 * Holds the display state of one comment thread row, built from precomputed strings and flags.
 * From those it derives the links to show, whether the thread has a single comment, and the
 * long-press menu. It passes the thread's id to CommentViewModel and reuses that class's shared
 * menu items.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.contacts.model.Person
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.smsheet.Linkifier

/**
 * View model for a comment thread item.
 */
data class CommentThreadViewModel(
    val name: String,
    val text: String?,
    val date: String?,
    val hiddenRepliesText: String?,
    val showReplyButton: Boolean,
    val commentHolderDescription : String?,
    val commentEditable: Boolean,
    val commentDeletable: Boolean,
    val threadDeletable: Boolean,
    val showExpandedText: Boolean,
    val showAllReplies: Boolean,
    val person: Person,
    val attachments: List<Attachment>,
    val comment: Comment?,
    val commentThread: CommentThread,
    // new unread discussion
    val isDiscussionUnread: Boolean
) : CommentViewModel(commentThread.getId()) {

    /**
     * Computed once when the object is built. It is empty when text is null, blank or under five
     * characters.
     */
    val links : List<Linkifier.LinkSpec> = getNonAtMentionLinks(text)
    override val hasOnlyOneComment: Boolean
        get() = commentThread.commentCount == 1
    override val longPressOptions: List<ChoiceBottomSheetItem>
        get() {
            // Copy always comes first. Edit, delete comment and delete thread follow in that order
            // when their flags allow. Delete thread is left out when the thread holds a single
            // comment.
            return mutableListOf(copyTextBottomSheetItem).apply {
                if (commentEditable) add(editCommentBottomSheetItem)
                if (commentDeletable) add(deleteCommentBottomSheetItem)
                if (threadDeletable && !hasOnlyOneComment) add(deleteThreadBottomSheetItem)
            }
        }

    val canShowHideReplies: Boolean
        get() {
            return hiddenRepliesText != null
        }
}
