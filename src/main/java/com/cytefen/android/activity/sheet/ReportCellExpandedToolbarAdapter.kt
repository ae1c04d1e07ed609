/*
 * Defines the expanded report cell toolbar as an ordered array for ToolbarAdapter, in collaborate,
 * insert and modify sections.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

/**
 * Compared with the sheet cell expanded adapter, it uses the same CELL constants but leaves out
 * update request, send row, insert above and below, outdent, indent, and the lock, cut and delete
 * row items.
 */
class ReportCellExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        Header(R.string.grid_toolbar_header_collaborate),
        ActionItemWithCommentCount(ActionItem.CELL_TOOLBAR_COMMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_COMMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithAttachmentCount(ActionItem.CELL_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_ATTACHMENT),
        HorizontalSeparatorPartial(),
        ActionItemWithProofVersion(ActionItem.CELL_TOOLBAR_OPEN_PROOF),
        HorizontalProofSeparator(),
        ActionItem.CELL_TOOLBAR_EDIT_ROW,
        ActionItem.CELL_TOOLBAR_SEND_ROW_LINK,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_insert),
        ActionItem.CELL_TOOLBAR_CAMERA,
        ActionItem.CELL_TOOLBAR_HYPERLINK,
        ActionItem.CELL_TOOLBAR_IMAGE_PICKER,
        ActionItem.CELL_TOOLBAR_LOCATION,
        ActionItem.CELL_TOOLBAR_BARCODE,
        HorizontalSeparator(),
        Header(R.string.grid_toolbar_header_modify),
        ActionItem.CELL_TOOLBAR_COPY,
        ActionItem.CELL_TOOLBAR_PASTE
    ), 1)
