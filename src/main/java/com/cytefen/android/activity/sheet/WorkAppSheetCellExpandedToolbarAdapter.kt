/*
 * Declares the expanded cell toolbar as 26 ordered entries, each paired with a Toggleability
 * value, and passes the map and the integer 1 to ToggleableToolbarAdapter. String-resource headers
 * start three sections: collaborate, insert and modify. Full and partial horizontal separators
 * divide the sections. Nine entries are AlwaysShown: the whole collaborate section, plus the full
 * separator, header and copy item that open modify. The other 17 entries are Toggleable, including
 * the whole insert section.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.ToggleableToolbarAdapter.Toggleability.AlwaysShown
import com.cytefen.android.activity.sheet.ToggleableToolbarAdapter.Toggleability.Toggleable

/**
 * mutableMapOf keeps insertion order, so the pairs reach the base class in the order written
 * below. A repeated key would overwrite the earlier value but keep the earlier position.
 */
class WorkAppSheetCellExpandedToolbarAdapter : ToggleableToolbarAdapter(
    mutableMapOf(
        Header(R.string.grid_toolbar_header_collaborate) to AlwaysShown,
        ActionItemWithCommentCount(ActionItem.CELL_TOOLBAR_COMMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_COMMENT) to AlwaysShown,
        HorizontalSeparatorPartial() to AlwaysShown,
        ActionItemWithAttachmentCount(ActionItem.CELL_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_ATTACHMENT) to AlwaysShown,
        HorizontalSeparatorPartial() to AlwaysShown,
        ActionItem.CELL_TOOLBAR_EDIT_ROW to AlwaysShown,
        HorizontalSeparator() to Toggleable,
        Header(R.string.grid_toolbar_header_insert) to Toggleable,
        ActionItem.CELL_TOOLBAR_CAMERA to Toggleable,
        ActionItem.CELL_TOOLBAR_HYPERLINK to Toggleable,
        ActionItem.CELL_TOOLBAR_IMAGE_PICKER to Toggleable,
        ActionItem.CELL_TOOLBAR_LOCATION to Toggleable,
        ActionItem.CELL_TOOLBAR_BARCODE to Toggleable,
        HorizontalSeparatorPartial() to Toggleable,
        ActionItem.CELL_TOOLBAR_INSERT_ABOVE to Toggleable,
        ActionItem.CELL_TOOLBAR_INSERT_BELOW to Toggleable,
        HorizontalSeparator() to AlwaysShown,
        Header(R.string.grid_toolbar_header_modify) to AlwaysShown,
        ActionItem.CELL_TOOLBAR_COPY to AlwaysShown,
        ActionItem.CELL_TOOLBAR_PASTE to Toggleable,
        HorizontalSeparatorPartial() to Toggleable,
        ActionItem.CELL_TOOLBAR_OUTDENT to Toggleable,
        ActionItem.CELL_TOOLBAR_INDENT to Toggleable,
        HorizontalSeparatorPartial() to Toggleable,
        ActionItem.CELL_TOOLBAR_CUT_ROW to Toggleable,
        ActionItem.CELL_TOOLBAR_DELETE_ROW to Toggleable
    ),
    1
)
