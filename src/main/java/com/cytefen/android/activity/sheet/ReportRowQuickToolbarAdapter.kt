/*
 * Compact report row toolbar holding the comment, attachment, proof and edit-row items. It has no
 * headers or separators and passes 0 where the expanded toolbar passes 1.
 */
package com.cytefen.android.activity.sheet

class ReportRowQuickToolbarAdapter : ToolbarAdapter(arrayOf(
    ActionItemWithCommentCount(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_COMMENT),
    ActionItemWithAttachmentCount(ActionItem.ROW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_ATTACHMENT),
    ActionItemWithProofVersion(ActionItem.ROW_TOOLBAR_OPEN_PROOF),
    ActionItem.ROW_TOOLBAR_EDIT_ROW), 0) {
}
