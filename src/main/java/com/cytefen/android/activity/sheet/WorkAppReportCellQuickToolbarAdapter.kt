/*
 * Describes a report cell's quick toolbar with no headers: comment, attachment, edit-row and copy
 * are always shown, with a partial vertical separator after edit-row, and camera and paste are
 * Toggleable. Like the row quick toolbar, it passes 0.
 */
package com.cytefen.android.activity.sheet

class WorkAppReportCellQuickToolbarAdapter : ToggleableToolbarAdapter(
    mutableMapOf(
        ActionItemWithCommentCount(ActionItem.CELL_TOOLBAR_COMMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_COMMENT) to Toggleability.AlwaysShown,
        ActionItemWithAttachmentCount(ActionItem.CELL_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_ATTACHMENT) to Toggleability.AlwaysShown,
        ActionItem.CELL_TOOLBAR_EDIT_ROW to Toggleability.AlwaysShown,

        VerticalSeparatorPartial() to Toggleability.AlwaysShown,
        ActionItem.CELL_TOOLBAR_CAMERA to Toggleability.Toggleable,

        ActionItem.CELL_TOOLBAR_COPY to Toggleability.AlwaysShown,
        ActionItem.CELL_TOOLBAR_PASTE to Toggleability.Toggleable,
    ),
    0,
)
