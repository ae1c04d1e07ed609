/*
 * Defines a reduced card toolbar with only collaborate and modify sections, reusing the card view
 * adapter's CARD constants but without the proof, update request or send items.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

class WorkAppsExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.CARD_TOOLBAR_COMMENT_COUNT, ActionItem.CARD_TOOLBAR_ADD_COMMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.CARD_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CARD_TOOLBAR_ADD_ATTACHMENT),
        HorizontalSeparatorPartial(),
        ActionItem.CARD_TOOLBAR_EDIT_ROW,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_modify),
        ActionItem.CARD_TOOLBAR_DELETE
    ), 1)
