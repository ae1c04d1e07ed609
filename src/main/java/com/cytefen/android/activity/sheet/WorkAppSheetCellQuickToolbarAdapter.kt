/*
 * Declares the quick cell toolbar as ten ordered entries and passes them with the integer 0 to
 * ToggleableToolbarAdapter. Partial vertical separators divide the entries, and there are no
 * headers. Comment, attachment, edit-row, the first separator and copy are AlwaysShown. Camera,
 * both insert items, the second separator and paste are Toggleable.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.activity.sheet.ToggleableToolbarAdapter.Toggleability.AlwaysShown
import com.cytefen.android.activity.sheet.ToggleableToolbarAdapter.Toggleability.Toggleable

class WorkAppSheetCellQuickToolbarAdapter : ToggleableToolbarAdapter(
    mutableMapOf(
        ActionItemWithCommentCount(ActionItem.CELL_TOOLBAR_COMMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_COMMENT) to AlwaysShown,
        ActionItemWithAttachmentCount(ActionItem.CELL_TOOLBAR_ATTACHMENT_COUNT, ActionItem.CELL_TOOLBAR_ADD_ATTACHMENT) to AlwaysShown,
        ActionItem.CELL_TOOLBAR_EDIT_ROW to AlwaysShown,
        VerticalSeparatorPartial() to AlwaysShown,
        ActionItem.CELL_TOOLBAR_CAMERA to Toggleable,
        ActionItem.CELL_TOOLBAR_INSERT_ABOVE to Toggleable,
        ActionItem.CELL_TOOLBAR_INSERT_BELOW to Toggleable,
        VerticalSeparatorPartial() to Toggleable,
        ActionItem.CELL_TOOLBAR_COPY to AlwaysShown,
        ActionItem.CELL_TOOLBAR_PASTE to Toggleable
    ),
    0
)
