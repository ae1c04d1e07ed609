/*
 * Defines the quick row toolbar as a flat array without headers, passed with 0 and built from the
 * same ROW constants as the expanded row adapter.
 */
package com.cytefen.android.activity.sheet

/**
 * Vertical partial separators divide it into collaborate and edit items, insert above and below,
 * and lock, cut and delete.
 */
class SheetRowQuickToolbarAdapter : ToolbarAdapter(
    arrayOf(
        ActionItemWithCommentCount(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_COMMENT),
        ActionItemWithAttachmentCount(ActionItem.ROW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_ATTACHMENT),
        ActionItemWithProofVersion(ActionItem.ROW_TOOLBAR_OPEN_PROOF),
        ActionItem.ROW_TOOLBAR_EDIT_ROW,
        ActionItem.ROW_TOOLBAR_UPDATE_REQUEST,
        VerticalSeparatorPartial(),
        ActionItem.ROW_TOOLBAR_INSERT_ABOVE,
        ActionItem.ROW_TOOLBAR_INSERT_BELOW,
        VerticalSeparatorPartial(),
        ActionItem.ROW_TOOLBAR_LOCK,
        ActionItem.ROW_TOOLBAR_CUT,
        ActionItem.ROW_TOOLBAR_DELETE
    ), 0)
