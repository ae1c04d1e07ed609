/*
 * Passes six CARD_TOOLBAR entries as a plain array with 1 to ToolbarAdapter, so no entry carries a
 * Toggleability value. The comment and attachment entries get a count item but no add item.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

class WorkAppsReadOnlyExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.CARD_TOOLBAR_COMMENT_COUNT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.CARD_TOOLBAR_ATTACHMENT_COUNT),
        HorizontalSeparatorPartial(),
        ActionItem.CARD_TOOLBAR_EDIT_ROW
    ),
    1
)
