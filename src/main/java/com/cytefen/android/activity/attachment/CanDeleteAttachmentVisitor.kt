/*
 * Decides whether the current user may delete an attachment by visiting whatever holds it and
 * leaving the answer in result. Sheet and row holders allow deletion when the grid or row is
 * editable. If it is only commentable, the user may delete only attachments they created, matched
 * by email ignoring case. Comment and thread holders use the grid's editability checks alone.
 * result starts false, so the holder must accept this visitor before result is read.
 */
package com.cytefen.android.activity.attachment

import com.cytefen.android.model.Attachment
import com.cytefen.android.model.AttachmentHolder
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Row
import com.cytefen.android.model.SheetGrid

class CanDeleteAttachmentVisitor(val attachment: Attachment, val activity: AttachmentListActivity, val grid: Grid) :
    AttachmentHolder.Visitor {
    var result: Boolean = false

    override fun visit(grid: SheetGrid) {
        val attachmentEditable: Boolean
        // A rowId of 0 is not tied to a row, so the grid-wide flags are checked instead of per-row
        // ones.
        if (attachment.rowId == 0L) {
            if (!grid.isEditable) {
                if (grid.isCommentable) {
                    // A null creator email never matches, so for a commenter such an attachment
                    // stays undeletable.
                    val email = attachment.info.createdByEmail
                    attachmentEditable = email != null && email.equals(activity.session.userEmail, ignoreCase = true)
                } else {
                    attachmentEditable = false
                }
            } else {
                attachmentEditable = true
            }
        } else if (!grid.isRowEditable(attachment.rowId)) {
            if (grid.isRowCommentable(attachment.rowId)) {
                val email = attachment.info.createdByEmail
                attachmentEditable = email != null && email.equals(activity.session.userEmail, ignoreCase = true)
            } else {
                attachmentEditable = false
            }
        } else {
            attachmentEditable = true
        }
        result = attachmentEditable
    }

    override fun visit(row: Row) {
        var attachmentEditable: Boolean
        if (!grid.isRowEditable(attachment.rowId)) {
            if (grid.isRowCommentable(attachment.rowId)) {
                val email = attachment.info.createdByEmail
                attachmentEditable = email != null && email.equals(activity.session.userEmail, ignoreCase = true)
            } else {
                attachmentEditable = false
            }
        } else {
            attachmentEditable = true
        }
        result = attachmentEditable
    }

    override fun visit(comment: Comment) {
        val attachmentEditable = grid.isCommentEditable(comment.id)
        result = attachmentEditable
    }

    override fun visit(commentThread: CommentThread) {
        val attachmentEditable = grid.isCommentThreadEditable(commentThread.id)
        result = attachmentEditable
    }
}
