/*
 * Declares the quick row toolbar as nine ordered entries and passes them with 0 to
 * ToggleableToolbarAdapter. Only comment, attachment and edit-row are AlwaysShown. Both partial
 * vertical separators, the two insert items, cut and delete are Toggleable, so the first separator
 * is Toggleable here but AlwaysShown in the quick cell toolbar.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.activity.sheet.ToggleableToolbarAdapter.Toggleability.AlwaysShown
import com.cytefen.android.activity.sheet.ToggleableToolbarAdapter.Toggleability.Toggleable

class WorkAppSheetRowQuickToolbarAdapter : ToggleableToolbarAdapter(
    mutableMapOf(
        ActionItemWithCommentCount(ActionItem.ROW_TOOLBAR_COMMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_COMMENT) to AlwaysShown,
        ActionItemWithAttachmentCount(ActionItem.ROW_TOOLBAR_ATTACHMENT_COUNT, ActionItem.ROW_TOOLBAR_ADD_ATTACHMENT) to AlwaysShown,
        ActionItem.ROW_TOOLBAR_EDIT_ROW to AlwaysShown,
        VerticalSeparatorPartial() to Toggleable,
        ActionItem.ROW_TOOLBAR_INSERT_ABOVE to Toggleable,
        ActionItem.ROW_TOOLBAR_INSERT_BELOW to Toggleable,
        VerticalSeparatorPartial() to Toggleable,
        ActionItem.ROW_TOOLBAR_CUT to Toggleable,
        ActionItem.ROW_TOOLBAR_DELETE to Toggleable
    ),
    0
)
