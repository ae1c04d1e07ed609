/*
 * Defines the expanded row toolbar as an ordered array for ToolbarAdapter, in collaborate, insert
 * and modify sections, using ROW constants throughout and passing 1 like the other expanded
 * adapters.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

/**
 * Its modify section holds outdent and indent, then, after a partial separator, lock, cut and
 * delete. Unlike the cell adapters, it has no camera, picker, copy or paste items.
 */
class SheetRowExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_COMMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.ROW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_ATTACHMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithProofVersion(ActionItem.ROW_TOOLBAR_OPEN_PROOF),
        HorizontalProofSeparator(),
        ActionItem.ROW_TOOLBAR_EDIT_ROW,
        ActionItem.ROW_TOOLBAR_UPDATE_REQUEST,
        ActionItem.ROW_TOOLBAR_SEND_ROW,
        ActionItem.ROW_TOOLBAR_SEND_ROW_LINK,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_insert),
        ActionItem.ROW_TOOLBAR_INSERT_ABOVE,
        ActionItem.ROW_TOOLBAR_INSERT_BELOW,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_modify),
        ActionItem.ROW_TOOLBAR_OUTDENT,
        ActionItem.ROW_TOOLBAR_INDENT,
        HorizontalSeparatorPartial(),
        ActionItem.ROW_TOOLBAR_LOCK,
        ActionItem.ROW_TOOLBAR_CUT,
        ActionItem.ROW_TOOLBAR_DELETE
    ), 1)
