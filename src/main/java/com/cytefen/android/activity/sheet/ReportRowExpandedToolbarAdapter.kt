/*
 * Expanded report row toolbar. It has a collaborate header, then comment and attachment items with
 * counts, split by partial separators. The proof item is followed by its own separator, then come
 * the edit-row and send-link actions. It passes 1 where the quick toolbars pass 0.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

class ReportRowExpandedToolbarAdapter : ToolbarAdapter(arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_COMMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.ROW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_ATTACHMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithProofVersion(ActionItem.ROW_TOOLBAR_OPEN_PROOF),
        HorizontalProofSeparator(),
        ActionItem.ROW_TOOLBAR_EDIT_ROW,
        ActionItem.ROW_TOOLBAR_SEND_ROW_LINK), 1) {
}
