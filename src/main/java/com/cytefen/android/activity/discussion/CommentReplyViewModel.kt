/*
 * Holds the display data for one reply in a comment thread and derives from it the links to show
 * and the actions offered on long press.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.contacts.model.Person
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.smsheet.Linkifier

data class CommentReplyViewModel(
    val name: String,
    val text: String,
    val date: String,
    private val commentEditable: Boolean,
    private val commentDeletable: Boolean,
    private val threadDeletable: Boolean,
    val showReplyButton: Boolean,
    val showExpandedText: Boolean,
    val person: Person,
    val attachments: List<Attachment>,
    val comment: Comment,
    // Defaults to the thread the comment belongs to
    val commentThread: CommentThread = comment.parent
) : CommentViewModel(comment.id) {

    /**
     * Computed once from text when the object is built; a data-class copy with new text runs the
     * constructor again and so recomputes it.
     */
    val links: List<Linkifier.LinkSpec> = getNonAtMentionLinks(text)

    /**
     * Read from the thread each time, so it follows that thread's current count.
     */
    override val hasOnlyOneComment: Boolean
        get() = commentThread.commentCount == 1

    override val longPressOptions: List<ChoiceBottomSheetItem>
        get() {
            // Copy text always comes first, then edit and delete only when their flags are set, so
            // the list holds one to three items in that order.
            val options = mutableListOf<ChoiceBottomSheetItem>()
            options.add(copyTextBottomSheetItem)
            if (commentEditable) {
                options.add(editCommentBottomSheetItem)
            }
            if (commentDeletable) {
                options.add(deleteCommentBottomSheetItem)
            }
            return options
        }
}
