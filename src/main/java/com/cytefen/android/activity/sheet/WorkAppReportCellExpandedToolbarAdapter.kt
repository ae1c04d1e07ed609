/*
 * Describes the expanded toolbar for a report cell as a map from each entry to its Toggleability,
 * in collaborate, insert and modify sections under headers. The collaborate section, the modify
 * header with its separator, and copy are AlwaysShown. The insert section with its header and
 * separator, and paste, are Toggleable.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

/**
 * mutableMapOf keeps insertion order, so the map iterates in the order listed; 1 is passed here as
 * in the other expanded toolbars.
 */
class WorkAppReportCellExpandedToolbarAdapter : ToggleableToolbarAdapter(
    mutableMapOf(
        Header(R.string.grid_toolbar_header_collaborate) to Toggleability.AlwaysShown,
        ActionItemWithCommentCount(ActionItem.CELL_TOOLBAR_COMMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_COMMENT) to Toggleability.AlwaysShown,
        HorizontalSeparatorPartial() to Toggleability.AlwaysShown,
        ActionItemWithAttachmentCount(ActionItem.CELL_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_ATTACHMENT) to Toggleability.AlwaysShown,
        HorizontalSeparatorPartial() to Toggleability.AlwaysShown,
        ActionItem.CELL_TOOLBAR_EDIT_ROW to Toggleability.AlwaysShown,

        HorizontalSeparator() to Toggleability.Toggleable,
        Header(R.string.grid_toolbar_header_insert) to Toggleability.Toggleable,
        ActionItem.CELL_TOOLBAR_CAMERA to Toggleability.Toggleable,
        ActionItem.CELL_TOOLBAR_HYPERLINK to Toggleability.Toggleable,
        ActionItem.CELL_TOOLBAR_IMAGE_PICKER to Toggleability.Toggleable,
        ActionItem.CELL_TOOLBAR_LOCATION to Toggleability.Toggleable,
        ActionItem.CELL_TOOLBAR_BARCODE to Toggleability.Toggleable,

        HorizontalSeparator() to Toggleability.AlwaysShown,
        Header(R.string.grid_toolbar_header_modify) to Toggleability.AlwaysShown,
        ActionItem.CELL_TOOLBAR_COPY to Toggleability.AlwaysShown,
        ActionItem.CELL_TOOLBAR_PASTE to Toggleability.Toggleable,
    ),
    1,
)
