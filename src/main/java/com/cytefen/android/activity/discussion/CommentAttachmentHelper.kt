package com.cytefen.android.activity.discussion

import com.cytefen.android.model.Attachment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.toAttachment
import com.cytefen.android.repositories.conversations.PendingComment

/**
 * Helper functions for comment attachments
 */

fun getAttachments(attachments: List<Attachment>,
                   localCommentsWithAttachment: List<PendingComment>,
                   commentId: Long,
                   thread: CommentThread): List<Attachment> {
    val localCommentAttachmentList = getLocalAttachmentsForComment(localCommentsWithAttachment, commentId, thread)
    return if (localCommentAttachmentList.isEmpty()) {
        // Do not merge if local comment attachment is empty
        attachments
    } else {
        getListOfAllCommentAttachment(localCommentAttachmentList, attachments)
    }
}


/**
 * Merges the local comment attachments into the associated comment attachments.
 *
 * A local attachment is skipped only if it has a positive id that is already present
 * in the associated comment attachments; all other local attachments are appended.
 */
fun getListOfAllCommentAttachment(localCommentAttachments: List<Attachment>,
                           associatedCommentAttachments: List<Attachment>): List<Attachment> {
    // If local comment attachments are empty - just return the associated comment attachments
    if (localCommentAttachments.isEmpty()) {
        return associatedCommentAttachments
    }
    // If associated comment attachments are empty - just return the local comment attachments
    if (associatedCommentAttachments.isEmpty()) {
        // A new mutable copy, not the caller's list.
        return localCommentAttachments.toMutableList()
    }
    // Merge the local and the associated comment attachments based on the attachment Ids (if the local comment attachment exist in the associated comment attachments)
    val mergedAttachments = associatedCommentAttachments.toMutableList()
    // Local attachments with an id of zero or less are always appended; a positive id is skipped
    // only if already present, e.g. associated [5, 7] and local [7, 0] give [5, 7, 0].
    localCommentAttachments.forEach { localAttachment ->
        if (localAttachment.id > 0 && mergedAttachments.any { it.id == localAttachment.id }) {
            // Do nothing
        } else {
             mergedAttachments.add(localAttachment)
        }
    }
    return mergedAttachments
}

fun getLocalAttachmentsForComment(localCommentAttachment: List<PendingComment>,
                                  commentId: Long,
                                  thread: CommentThread): List<Attachment> {
    // Only the first pending comment with this commentId is used; later matches are ignored.
    val pendingCommentForThisComment = localCommentAttachment.firstOrNull { pendingComment ->
        pendingComment.commentId == commentId
    }
    // No matching pending comment or no attachment info gives an empty list, which getAttachments
    // treats as nothing to merge.
    return pendingCommentForThisComment?.attachments?.toAttachment(thread) ?: emptyList()
}
