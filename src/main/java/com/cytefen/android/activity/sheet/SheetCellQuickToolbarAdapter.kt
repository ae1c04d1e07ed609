/*
 * Defines the quick cell toolbar as a flat array without headers, passing 0 as the trailing
 * argument.
 */
package com.cytefen.android.activity.sheet

/**
 * Two VerticalSeparatorPartial items split it into three groups: the collaborate and edit items,
 * camera with insert above and below, then copy and paste.
 */
class SheetCellQuickToolbarAdapter : ToolbarAdapter(
    arrayOf(
        ActionItemWithCommentCount(ActionItem.CELL_TOOLBAR_COMMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_COMMENT),
        ActionItemWithAttachmentCount(ActionItem.CELL_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_ATTACHMENT),
        ActionItemWithProofVersion(ActionItem.CELL_TOOLBAR_OPEN_PROOF),
        ActionItem.CELL_TOOLBAR_EDIT_ROW,
        ActionItem.CELL_TOOLBAR_UPDATE_REQUEST,
        VerticalSeparatorPartial(),
        ActionItem.CELL_TOOLBAR_CAMERA,
        ActionItem.CELL_TOOLBAR_INSERT_ABOVE,
        ActionItem.CELL_TOOLBAR_INSERT_BELOW,
        VerticalSeparatorPartial(),
        ActionItem.CELL_TOOLBAR_COPY,
        ActionItem.CELL_TOOLBAR_PASTE
    ), 0)
