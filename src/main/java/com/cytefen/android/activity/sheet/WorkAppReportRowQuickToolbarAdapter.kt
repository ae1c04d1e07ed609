/*
 * Describes a report row's quick toolbar: comment count, attachment count and edit-row, each
 * AlwaysShown, with no separators; passes 0.
 */
package com.cytefen.android.activity.sheet

class WorkAppReportRowQuickToolbarAdapter : ToggleableToolbarAdapter(
    mutableMapOf(
        ActionItemWithCommentCount(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_COMMENT) to Toggleability.AlwaysShown,
        ActionItemWithAttachmentCount(ActionItem.ROW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_ATTACHMENT) to Toggleability.AlwaysShown,
        ActionItem.ROW_TOOLBAR_EDIT_ROW to Toggleability.AlwaysShown,
    ),
    0,
)
