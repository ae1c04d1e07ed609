/*
 * Turns one comment thread into the flat list of rows a discussion list shows. An error flag gives
 * a single error row, and a thread with no comments gives a single loading row. Otherwise the
 * sorted comments become one thread row followed by reply rows. The factory's two flags are read
 * on every call, so one instance can serve many threads.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.model.Attachment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.DefaultComparator
import com.cytefen.android.repositories.conversations.PendingComment
import java.text.DateFormat
import java.util.Date

/**
 * Builds the list items of one thread: its first comment, then a reply item per later comment, oldest
 * first (the grid holds them in no order).
 * The date shows only with [shouldShowTimestamp]; [shouldShowThreadFooter] puts the reply button
 * under the thread's last item.
 */
data class ViewModelItemFactory(
    val shouldShowThreadFooter: Boolean,
    val shouldShowTimestamp: Boolean
) {
    fun createThreadViewModel(
        commentThread: CommentThread,
        areAttachmentsEnabled: Boolean,
        pendingComments: List<PendingComment> = listOf(),
        hasLoadingError: Boolean = false
    ): List<CommentViewModel> {
        val starter = commentThread.createdBy
        // The error check comes before the empty check, so a failed thread shows the error row
        // even when it has no comments.
        if (hasLoadingError) {
            return listOf(CommentThreadErrorViewModel(commentThread.id, starter?.name ?: "", null, starter, commentThread))
        }
        // sortedWith returns a new list, so commentThread.comments itself keeps its order.
        val comments = commentThread.comments.sortedWith(DefaultComparator.ForComment())
        // No comments yet counts as still loading, not as an empty thread.
        if (comments.isEmpty()) {
            return listOf(CommentThreadLoadingViewModel(commentThread.id, starter?.name ?: "", null, starter, commentThread))
        }
        // With attachments disabled, every row gets an empty list and pendingComments is never
        // read.
        fun attachmentsOf(id: Long, attachments: Iterable<Attachment>): List<Attachment> =
            if (areAttachmentsEnabled) getAttachments(attachments.toList(), pendingComments, id, commentThread) else listOf()
        // Formats in the device's default locale and time zone, building a formatter on each call.
        fun dateOf(millis: Long): String =
            if (shouldShowTimestamp) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(millis)) else ""

        val first = comments.first()
        // The thread row shows the reply button only when its comment is the thread's only one.
        val items = mutableListOf<CommentViewModel>(
            CommentThreadViewModel(
                name = first.creator?.name ?: "",
                text = first.text,
                date = dateOf(first.creationDate),
                hiddenRepliesText = null,
                showReplyButton = shouldShowThreadFooter && comments.size == 1,
                commentHolderDescription = null,
                commentEditable = first.isEditable,
                commentDeletable = first.isDeletable,
                threadDeletable = commentThread.isDeletable,
                showExpandedText = false,
                showAllReplies = true,
                person = first.creator,
                attachments = attachmentsOf(first.id, first.allAttachments),
                comment = first,
                commentThread = commentThread,
                isDiscussionUnread = false
            )
        )
        // index counts replies from 0, so the last reply is comments.size - 2; for 4 comments the
        // replies are 0..2 and index 2 gets the button.
        comments.drop(1).forEachIndexed { index, reply ->
            items.add(
                CommentReplyViewModel(
                    name = reply.creator?.name ?: "",
                    text = reply.text ?: "",
                    date = dateOf(reply.creationDate),
                    commentEditable = reply.isEditable,
                    commentDeletable = reply.isDeletable,
                    threadDeletable = commentThread.isDeletable,
                    showReplyButton = shouldShowThreadFooter && index == comments.size - 2,
                    showExpandedText = false,
                    person = reply.creator,
                    attachments = attachmentsOf(reply.id, reply.allAttachments),
                    comment = reply
                )
            )
        }
        // Never empty: at least the thread row is present.
        return items
    }
}
