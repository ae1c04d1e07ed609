/*
 * Defines a compact report cell toolbar with no headers, in which VerticalSeparatorPartial splits
 * the collaborate items from camera, and camera from copy and paste, and the trailing argument is
 * 0.
 */
package com.cytefen.android.activity.sheet

class ReportCellQuickToolbarAdapter : ToolbarAdapter(
    arrayOf(
        ActionItemWithCommentCount(ActionItem.CELL_TOOLBAR_COMMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_COMMENT),
        ActionItemWithAttachmentCount(ActionItem.CELL_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_ATTACHMENT),
        ActionItemWithProofVersion(ActionItem.CELL_TOOLBAR_OPEN_PROOF),
        ActionItem.CELL_TOOLBAR_EDIT_ROW,
        VerticalSeparatorPartial(),
        ActionItem.CELL_TOOLBAR_CAMERA,
        VerticalSeparatorPartial(),
        ActionItem.CELL_TOOLBAR_COPY,
        ActionItem.CELL_TOOLBAR_PASTE
    ), 0)
