/*
 * Defines the expanded column toolbar as a description block followed by a modify section of sort,
 * lock, hide and edit items, with edit set apart by a partial separator.
 */
package com.cytefen.android.activity.sheet

import com.cytefen.android.R

class SheetColumnExpandedToolbarAdapter : ToolbarAdapter(
    arrayOf(
        DescriptionHeader(R.string.grid_toolbar_header_description),
        Description(),
        Header(R.string.grid_toolbar_header_modify),
        ActionItem.COLUMN_TOOLBAR_SORT_A_Z,
        ActionItem.COLUMN_TOOLBAR_LOCK,
        ActionItem.COLUMN_TOOLBAR_SORT_Z_A,
        ActionItem.COLUMN_TOOLBAR_HIDE,
        HorizontalSeparatorPartial(),
        ActionItem.COLUMN_TOOLBAR_EDIT
    ), 1)
