/*
 * Lists the fixed entries of an expanded read-only toolbar: a collaborate header, comment and
 * attachment count items divided by partial separators, then edit-row. It passes 1 as
 * ToolbarAdapter's second argument.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

class WorkAppReadOnlyMobileViewExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.MOBILE_VIEW_TOOLBAR_COMMENT_COUNT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.MOBILE_VIEW_TOOLBAR_ATTACHMENT_COUNT),
        HorizontalSeparatorPartial(),
        ActionItem.MOBILE_VIEW_TOOLBAR_EDIT_ROW,
    ),
    1,
) {
}
