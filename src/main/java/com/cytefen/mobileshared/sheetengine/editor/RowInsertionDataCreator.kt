package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.GridData
import com.cytefen.mobileshared.sheetengine.data.Row

/**
 * Each subtype turns a cursor position into the grid index, level and server placement for one new
 * row.
 */
sealed class RowInsertionDataCreator {

    // Back-compatible inserting visually above a row
    class InsertSiblingAboveRow(val position: Int) : RowInsertionDataCreator() {
        override fun createInsertionData(gridData: GridData) : RowInsertionData {
            // Position equal to height means one past the last row, so there is no row to anchor
            // to and the row goes under parent 0 at the bottom.
            if (position == gridData.height) {
                // If we're at the bottom, create at the root level
                val placement = ServerRowPlacement.fromParent(0, false)
                return RowInsertionData(0, position, position, placement, 0)
            }

            val row = gridData.getRow(position)
            val rowLevel = row.level
            // Placed above this sibling, so the new row takes its index and its level.
            val placement = ServerRowPlacement.fromSibling(row.id, true)

            return RowInsertionData(0, position, position, placement, rowLevel)
        }
    }

    // Visually insert immediately below the current row
    class InsertVisualBelowRow(val position: Int) : RowInsertionDataCreator() {
        override fun createInsertionData(gridData: GridData) : RowInsertionData {
            // Rejects any position at or past the end, since there must be a row to insert below.
            if (position >= gridData.height) {
                throw IllegalArgumentException("cannot insert below end")
            }
            val row = gridData.getRow(position)
            val descendants = gridData.rows.childCount(position)
            // A collapsed parent is treated like a childless row, so the new row lands after its
            // hidden descendants.
            val isExpandedParent = (descendants > 0) && !row.isCollapsed
            val newLevel: Int
            val newIndex: Int
            val placement: ServerRowPlacement

            if (isExpandedParent) {
                newLevel = row.level + 1        // inserting a new child first
                newIndex = position + 1         // right below the parent
                placement = ServerRowPlacement.fromParent(row.id, true)
            } else {
                // collapsed or childless (height is guaranteed > 0 because of row check)
                newLevel = row.level
                // Example: row 3 with 2 descendants gives index 6.
                newIndex = position + descendants + 1   // after sub-children
                placement = ServerRowPlacement.fromSibling(row.id, false)
            }
            return RowInsertionData(0, position, newIndex, placement, newLevel)
        }
    }

    // Back-compatible for inserting a new sibling immediately below the current row
    class InsertSiblingBelowRow(val position: Int) : RowInsertionDataCreator() {
        override fun createInsertionData(gridData: GridData) : RowInsertionData {
            // Only equality is rejected here; a larger position goes on to getRow.
            if (position == gridData.height) {
                throw IllegalArgumentException("cannot insert below end")
            }

            val row = gridData.getRow(position)
            val descendants = gridData.rows.childCount(position)

            // Place the new row immediately after the consecutive sub-children (if any)
            val newRowIdx = position + descendants + 1
            // New row is always added as a sibling. Use the same level.
            val newRowLevel = row.level
            val placement = ServerRowPlacement.fromSibling(row.id, false)
            return RowInsertionData(0, position, newRowIdx, placement, newRowLevel)
        }
    }

    class AddChildRow(val position: Int) : RowInsertionDataCreator() {
        override fun createInsertionData(gridData: GridData) : RowInsertionData {
            if (position >= gridData.height) {
                throw IllegalArgumentException("cannot insert below end")
            }

            val row = gridData.getRow(position)
            val descendants = gridData.rows.childCount(position)

            // Always place the new row immediately after the consecutive sub-children (if any)
            val newRowIdx = position + descendants + 1
            // New row is always a child
            val newRowLevel = row.level + 1
            // Bottom of the parent, so the new row is its last child. Example: row 2 at level 1
            // with 3 descendants gives index 6 and level 2.
            val placement = ServerRowPlacement.fromParent(row.id, false)
            return RowInsertionData(0, position, newRowIdx, placement, newRowLevel)
        }
    }

    // A visual add is different than a visual insert in that inserts at the bottom if the item is at a root level
    // If the item is indented, it gets placed into the same visual group
    object VisualAddRow : RowInsertionDataCreator() {
        override fun createInsertionData(gridData: GridData): RowInsertionData { //TODO this is making the assumption that the sheet is already sorted by parentid, I believe thats correct
            val count = gridData.height
            var placementRow = 0
            var placementLevel = 0
            var placementRowId = 0L
            var parentTop = false

            // An empty sheet gets the new row at index 0 under the root.
            if (count == 0) {
                return RowInsertionData(0, 0, count, ServerRowPlacement.fromParent(0, false), 0)
            }
            val itemAtBottom = gridData.getRow(count - 1)
            // If the last row is at root level, append another root row at the bottom.
            if (itemAtBottom.level == 0) {
                return RowInsertionData(0, count - 1, count, ServerRowPlacement.fromParent(0, false), 0)
            }

            // Scan the visible rows to place the new row after the last one
            var i = 0
            // Ends on the last row reached in the scan, whose id and level become the anchor; the
            // new index is always count.
            while (i < count) {
                val row = gridData.getRow(i)
                placementRow = i
                placementRowId = row.id
                placementLevel = row.level

                val descendants = gridData.rows.childCount(i)
                if (descendants > 0 && row.isCollapsed) {
                    // skip over sub-children; continue scanning
                    i += descendants
                }
                // Together with the skip above, a collapsed parent at i with n descendants moves
                // the scan to i + n + 1.
                i++
            }
            val placement = ServerRowPlacement.fromSibling(placementRowId, parentTop)

            return RowInsertionData(0, placementRow, count, placement, placementLevel)
        }
    }

    abstract fun createInsertionData(gridData: GridData) : RowInsertionData
}
