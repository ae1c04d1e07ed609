/*
 * Defines the fullest cell toolbar as an ordered array for ToolbarAdapter, with collaborate,
 * insert and modify sections, each opened by a Header and split from the next by a
 * HorizontalSeparator.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

/**
 * Within a section, HorizontalSeparatorPartial splits related groups: the camera and picker items
 * from insert above and below, copy and paste from outdent and indent, and those from the row
 * lock, cut and delete items. The proof entry is followed by HorizontalProofSeparator instead.
 */
class SheetCellExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.CELL_TOOLBAR_COMMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_COMMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.CELL_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_ATTACHMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithProofVersion(ActionItem.CELL_TOOLBAR_OPEN_PROOF),
        HorizontalProofSeparator(),
        ActionItem.CELL_TOOLBAR_EDIT_ROW,
        ActionItem.CELL_TOOLBAR_UPDATE_REQUEST,
        ActionItem.CELL_TOOLBAR_SEND_ROW,
        ActionItem.CELL_TOOLBAR_SEND_ROW_LINK,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_insert),
        ActionItem.CELL_TOOLBAR_CAMERA,
        ActionItem.CELL_TOOLBAR_HYPERLINK,
        ActionItem.CELL_TOOLBAR_IMAGE_PICKER,
        ActionItem.CELL_TOOLBAR_LOCATION,
        ActionItem.CELL_TOOLBAR_BARCODE,
        HorizontalSeparatorPartial(),
        ActionItem.CELL_TOOLBAR_INSERT_ABOVE,
        ActionItem.CELL_TOOLBAR_INSERT_BELOW,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_modify),
        ActionItem.CELL_TOOLBAR_COPY,
        ActionItem.CELL_TOOLBAR_PASTE,
        HorizontalSeparatorPartial(),
        ActionItem.CELL_TOOLBAR_OUTDENT,
        ActionItem.CELL_TOOLBAR_INDENT,
        HorizontalSeparatorPartial(),
        ActionItem.CELL_TOOLBAR_LOCK_ROW,
        ActionItem.CELL_TOOLBAR_CUT_ROW,
        ActionItem.CELL_TOOLBAR_DELETE_ROW
    ), 1)
