/*
 * Declares the expanded row toolbar as 17 ordered entries with Toggleability values and passes
 * them with 1 to ToggleableToolbarAdapter. It uses ROW_TOOLBAR items in place of CELL_TOOLBAR
 * ones. It has the same collaborate, insert and modify sections as the cell version but no camera,
 * hyperlink, image, location, barcode, copy or paste items. Only the six collaborate entries are
 * AlwaysShown. Every entry from the first full separator on is Toggleable, including the modify
 * header.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.ToggleableToolbarAdapter.Toggleability.AlwaysShown
import com.cytefen.android.activity.sheet.ToggleableToolbarAdapter.Toggleability.Toggleable

class WorkAppSheetRowExpandedToolbarAdapter : ToggleableToolbarAdapter(
    mutableMapOf(
        Header(R.string.grid_toolbar_header_collaborate) to AlwaysShown,
        ActionItemWithCommentCount(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_COMMENT) to AlwaysShown,
        HorizontalSeparatorPartial() to AlwaysShown,
        ActionItemWithAttachmentCount(ActionItem.ROW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_ATTACHMENT) to AlwaysShown,
        HorizontalSeparatorPartial() to AlwaysShown,
        ActionItem.ROW_TOOLBAR_EDIT_ROW to AlwaysShown,
        HorizontalSeparator() to Toggleable,
        Header(R.string.grid_toolbar_header_insert) to Toggleable,
        ActionItem.ROW_TOOLBAR_INSERT_ABOVE to Toggleable,
        ActionItem.ROW_TOOLBAR_INSERT_BELOW to Toggleable,
        HorizontalSeparator() to Toggleable,
        Header(R.string.grid_toolbar_header_modify) to Toggleable,
        ActionItem.ROW_TOOLBAR_OUTDENT to Toggleable,
        ActionItem.ROW_TOOLBAR_INDENT to Toggleable,
        HorizontalSeparatorPartial() to Toggleable,
        ActionItem.ROW_TOOLBAR_CUT to Toggleable,
        ActionItem.ROW_TOOLBAR_DELETE to Toggleable
    ),
    1
)
