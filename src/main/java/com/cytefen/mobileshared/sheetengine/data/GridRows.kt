package com.cytefen.mobileshared.sheetengine.data

import com.cytefen.mobileshared.sheetengine.exceptions.BadRowException
import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException
import com.cytefen.mobileshared.sheetengine.util.IndexedArray
import com.cytefen.mobileshared.sheetengine.util.Indexer

class GridRows {

    private val rows: IndexedArray<Row, Long> = IndexedArray(listOf(RowByIdIndexer()))
    private var rowByIdIndexerOrdinal = 0

    val list get(): List<Row> = rows.getList()

    operator fun get(index: Int): Row {
        return rows[index]
    }

    fun getOrNull(index: Int): Row? {
        return rows.getList().getOrNull(index)
    }

    fun clear() {
        rows.clear()
    }

    fun addRow(row: Row) {
        rows.pushBack(row)
    }

    /**
     * - Assign an external row id to an existing row.
     * - Row should not already have an external id.
     * - Returns the old id.
     */
    @Throws(BadStateException::class)
    fun assignRowId(rowIndex: Int, newRowId: Long): Long {
        val row = rows[rowIndex]
        // A negative id marks a row with no externally known id, and the returned old id is that
        // negative value.
        if (row.id >= 0) {
            throw BadStateException("Row already has an externally known id")
        }
        val oldId = row.id
        // The id is written through the index at rowByIdIndexerOrdinal, whose
        // RowByIdIndexer.updateKey passes it to the row with updateRowId, so getRowIndex can find
        // the row by its new id.
        rows.setIndexValue(rowByIdIndexerOrdinal, rowIndex, newRowId)
        return oldId
    }

    /**
     * - Deletes row, possibly with children.
     * - Updates row names for all rows after the deleted row.
     * - Returns number of rows deleted.
     * - Throws exception if row does not exist.
     */
    fun deleteRow(rowIndex: Int): Int {
        // A row's block is the row plus the contiguous following rows that are deeper. For levels
        // [0,1,2,1,0] at index 0, childCount is 3 and 4 rows are deleted.
        val totalDeleteCount = childCount(rowIndex) + 1
        rows.erase(rowIndex, totalDeleteCount)

        // Update affected rows after the deleted area
        val rowsSize = rows.size
        // Names are 1-based positions. Group headings get a new name but keep their
        // displayedRowNumber.
        for (i in rowIndex until rowsSize) {
            val row: Row = this.rows[i]
            val displayedRowNumber = i + 1
            row.name = displayedRowNumber
            if (!row.isGroupHeading) {
                row.displayedRowNumber = displayedRowNumber
            }
        }

        return totalDeleteCount
    }

    /**
     * Move existing rows.
     *
     * Simple move of rows up and down.
     */
    fun moveRow(oldRowIndex: Int, newRowIndex: Int): Int {
        val sourceRowLength = childCount(oldRowIndex) + 1
        // The moved block takes the level of the row now at newRowIndex, or 0 when moving to the
        // end. Every row in the block is shifted by the same delta, so nesting inside it is kept.
        val targetLevel = if (newRowIndex < rows.size) rows[newRowIndex].level else 0
        val sourceLevel = rows[oldRowIndex].level
        val levelDelta = targetLevel - sourceLevel
        val endRow = oldRowIndex + sourceRowLength
        // Checked before the block is indented. Moving down, newRowIndex is the position just past
        // where the block ends up: for old=2 and a block of 3, new=4 lies inside the block and
        // throws, while new=5 moves nothing.
        if (newRowIndex > oldRowIndex && newRowIndex - oldRowIndex < sourceRowLength) {
            throw BadRowException("Moving row range into itself")
        }
        for (i in oldRowIndex until endRow) {
            rows[i].indent(levelDelta)
        }

        val firstRowAffected: Int
        val lastRowAffected: Int

        if (oldRowIndex >= newRowIndex) {
            // Move up
            rows.rotate(newRowIndex, oldRowIndex - newRowIndex, sourceRowLength)
            firstRowAffected = newRowIndex
            lastRowAffected = endRow
        } else {
            // Move down
            val rowDiff = (newRowIndex - oldRowIndex)
            rows.rotate(oldRowIndex, sourceRowLength, rowDiff - sourceRowLength)
            firstRowAffected = oldRowIndex
            lastRowAffected = newRowIndex
        }

        // Update affected rows naturally
        for (i in firstRowAffected until lastRowAffected) {
            val row: Row = rows[i]
            row.name = i + 1
            if (!rows[i].isGroupHeading) {
                rows[i].displayedRowNumber = i + 1
            }

        }
        return sourceRowLength
    }

    /**
     * Insert row.
     * Renames all affected rows.
     */
    fun insertRows(insertRowIndex: Int, row: Row) {
        rows.insert(insertRowIndex, row)
        // Rename all rows after insertRowIndex.

        for (i in insertRowIndex until rows.size) {
            val row: Row = rows[i]
            val displayedRowNumber = i + 1
            row.name = displayedRowNumber
            if (!row.isGroupHeading) {
                row.displayedRowNumber = displayedRowNumber
            }
        }
    }

    /**
     * Indent/outdent rows
     */
    fun indentRow(rowIndex: Int, indentationCount: Int): Int {

        // Row 0 never changes level. A rejected or empty change still reports 1 affected row.
        if (rowIndex == 0 || indentationCount == 0) {
            return 1
        }

        val row: Row = rows[rowIndex]

        if (indentationCount > 0) {
            // Indent
            val previousRow: Row = rows[rowIndex - 1]
            // A row can be at most one level deeper than the row above. With the previous row at
            // level 1 and this row at 0, +2 is allowed and +3 is refused.
            if (row.level + indentationCount > previousRow.level + 1) {
                return 1
            }
        } else {
            // Outdent
            if (row.level + indentationCount < 0) {
                return 1
            }
        }

        var affectedRowCount = 1

        // Indent row plus children
        forEachChild(rowIndex) { childRow ->
            childRow.indent(indentationCount)
            affectedRowCount++
            true
        }

        row.indent(indentationCount)

        return affectedRowCount
    }

    /**
     * Unsafe indent: applies the indentation to a range of rows without the legality checks of indentRow.
     */
    fun indentRowUnsafe(rowIndex: Int, indentationCount: Int, indentationDelta: Int) {
        // indentationCount is a number of rows here, not levels, and neither range nor resulting
        // levels are checked.
        for (i in rowIndex until rowIndex + indentationCount) {
            rows[i].indent(indentationDelta)
        }
    }

    /**
     * Number of child rows of a parent.
     */
    fun childCount(rowIndex: Int): Int {

        val parentLevel: Int = rows[rowIndex].level
        var count = 0
        // Descendants always follow their parent contiguously, so counting stops at the first row
        // that is not deeper.
        for (i in rowIndex + 1 until rows.size) {
            if (rows[i].level > parentLevel) {
                count++
            } else {
                break
            }
        }
        return count
    }

    /**
     * True if a row has children.
     */
    fun rowHasChildren(rowIndex: Int): Boolean {
        // The last row has no children. Otherwise only the next row is checked, since a child
        // would come right after its parent.
        if (rowIndex == rows.size - 1) {
            return false
        }
        val row1: Row = rows[rowIndex]
        val row2: Row = rows[rowIndex + 1]

        return row1.level < row2.level
    }

    /**
     * Iterate through children, calling operation for all of them.
     *
     *  - Continues until the operation is finished with all children,
     *  or else terminates when operation returns false, or when there are no more rows.
     */
    fun forEachChild(rowIndex: Int, operation: (Row) -> Boolean) {
        val parentLevel = rows[rowIndex].level
        for (i in rowIndex + 1 until rows.size) {
            val row = rows[i]

            if (row.level <= parentLevel) {
                return
            }

            if (!operation(row)) {
                return
            }
        }
    }

    val size get() = rows.size

    fun getRowIndex(rowId: Long): Int? {
        // Null when no row has this id.
        return rows.findOffset(rowByIdIndexerOrdinal, rowId)
    }

    class RowByIdIndexer : Indexer<Row, Long> {
        override fun getKey(value: Row) = value.id

        override fun updateKey(element: Row, key: Long) {
            element.updateRowId(key)
        }

        override fun enabled() = true
    }
}
