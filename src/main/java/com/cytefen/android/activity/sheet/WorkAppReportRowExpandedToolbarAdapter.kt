/*
 * Describes the expanded toolbar for a report row: a collaborate header, then comment, attachment
 * and edit-row items with partial separators between them. Every entry is AlwaysShown, and it
 * passes 1 like the cell version.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

class WorkAppReportRowExpandedToolbarAdapter : ToggleableToolbarAdapter(
    mutableMapOf(
        Header(R.string.grid_toolbar_header_collaborate) to Toggleability.AlwaysShown,
        ActionItemWithCommentCount(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_COMMENT) to Toggleability.AlwaysShown,
        HorizontalSeparatorPartial() to Toggleability.AlwaysShown,
        ActionItemWithAttachmentCount(ActionItem.ROW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_ATTACHMENT) to Toggleability.AlwaysShown,
        HorizontalSeparatorPartial() to Toggleability.AlwaysShown,
        ActionItem.ROW_TOOLBAR_EDIT_ROW to Toggleability.AlwaysShown,
    ),
    1,
)
