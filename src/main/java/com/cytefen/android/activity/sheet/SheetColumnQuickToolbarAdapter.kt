/*
 * Column toolbar offering sort A to Z, sort Z to A, lock, hide and edit, in that order, with no
 * separators.
 */
package com.cytefen.android.activity.sheet

class SheetColumnQuickToolbarAdapter : ToolbarAdapter(arrayOf(
    ActionItem.COLUMN_TOOLBAR_SORT_A_Z,
    ActionItem.COLUMN_TOOLBAR_SORT_Z_A,
    ActionItem.COLUMN_TOOLBAR_LOCK,
    ActionItem.COLUMN_TOOLBAR_HIDE,
    ActionItem.COLUMN_TOOLBAR_EDIT), 0) {
}
