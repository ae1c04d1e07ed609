/*
 * Keeps the ordered row IDs of one card lane and mirrors that order into the grid, where each lane
 * cell's prevRowIdInLane holds the ID of the lane row before it. The add, delete, rename and move
 * handlers update the list and then patch only the neighbouring links, while normalizeRows
 * rebuilds every link from scratch. Row IDs are resolved to grid indices through GridData on each
 * use, so an ID absent from the grid raises InvalidDataException. Most lookups go through
 * insertedRowIds, so a row is found only if it entered through insertRow.
 */
package com.cytefen.mobileshared.sheetengine.data.cards

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.GridData
import com.cytefen.mobileshared.sheetengine.data.GridPoint
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException

internal class CardLane(val optionIndex: Int) {
    /**
     * Lane order of row IDs; insertRow and deleteRow keep it in step with insertedRowIds.
     */
    var rows = mutableListOf<Long>()
    var insertedRowIds = mutableSetOf<Long>()

    val rowCount get() = rows.size

    fun clearRows() {
        rows.clear()
        insertedRowIds.clear()
    }

    fun rowsEnd() = rows.size

    /**
     * An index at or past the end appends, so rows [5, 7] with insertRow(9, 8) become [5, 7, 8].
     */
    fun insertRow(index: Int, rowId: Long) {
        when {
            index >= rows.size -> rows.add(rowId)
            else -> rows.add(index, rowId)
        }

        insertedRowIds.add(rowId)
    }

    /**
     * Position of a tracked row, or the end position for an ID that was never inserted.
     */
    fun findRow(rowId: Long): Int = when {
        rowId in insertedRowIds -> rows.indexOf(rowId)
        else -> rowsEnd()
    }

    /**
     * Returns the ID of the index-th row at the given level, counting all levels when level is
     * negative. An index equal to the count of such rows yields null as the end position, and a
     * larger index fails the require.
     */
    fun findRow(gridData: GridData, level: Int, index: Int): Long? {
        var i = 0
        for (rowId: Long in rows) {
            if (isValidRow(gridData, level, rowIndexById(gridData, rowId))) {
                if (i++ == index) {
                    return rowId
                }
            }
        }

        require(i == index) { "invalid index $index" }

        return null
    }

    /**
     * Moves the IDs from tailStart onward to position where, clamped to what remains: [a, b, c, d]
     * with spliceTail(1, 2) becomes [a, c, d, b].
     */
    fun spliceTail(where: Int, tailStart: Int) {
        val tail = rows.subList(tailStart, rows.size)
        val tailCopy = tail.toList() // copy because we don't want apply sublist transformation
        rows.removeAll(tail)
        rows.addAll(if (where > rows.size) rows.size else where, tailCopy)
    }

    fun forEachRow(gridData: GridData, level: Int, block: (i: Int) -> Unit) {
        for (rowId in rows) {
            val i = gridData.findRowById(rowId) ?: throw InvalidDataException("invalid row ID")
            if (!isValidRow(gridData, level, i)) {
                continue
            }

            block(i)
        }
    }

    fun calculate(accumulator: Accumulator, gridData: GridData, columnIndex: Int, level: Int): CellValue {
        for (rowId in rows) {
            val i = gridData.findRowById(rowId) ?: throw InvalidDataException("invalid row ID in lane list")
            val row = gridData.getRow(i)
            // Unlike forEachRow, this also skips rows hidden by a filter. Cells with no value are
            // skipped, and a false from applyValue stops the loop early.
            if ((level >= 0 && row.level != level) || row.isHiddenByFilter) {
                continue
            }

            val cell = gridData.getCell(columnIndex, i)
            if (!accumulator.applyValue(cell.value ?: continue)) {
                break
            }
        }

        return accumulator.result()
    }

    /**
     * Rebuilds every link: for rows [10, 20, 30] the cell of 10 gets null, 20 gets 10 and 30 gets
     * 20. A zero ID is stored as null.
     */
    fun normalizeRows(gridData: GridData, columnIndex: Int) {
        if (rows.size == 0) {
            return
        }

        var i = 0
        val n = gridData.findRowById(rows[i]) ?: throw InvalidDataException("invalid row ID in lane list")
        val cell = gridData.getCell(GridPoint(n, columnIndex))

        cell.prevRowIdInLane = null

        for (j in 1 until rows.size) {
            val rowId = rows[i++]
            val nextRowId = gridData.findRowById(rows[j]) ?: throw InvalidDataException("invalid row ID in lane list")
            val nextCell = gridData.getCell(GridPoint(nextRowId, columnIndex))
            if (rowId != 0L) {
                nextCell.prevRowIdInLane = rowId
            } else {
                nextCell.prevRowIdInLane = null
            }
        }
    }

    fun afterChangeRowId(gridData: GridData, columnIndex: Int, oldRowId: Long, newRowId: Long) {
        // An ID the lane does not track leaves it unchanged. Otherwise the new ID takes the old
        // one's position and the following cell is relinked to it.
        var i = rows.indexOf(insertedRowIds.firstOrNull { id -> id == oldRowId })
        if (i == -1) {
            return
        }

        deleteRow(oldRowId)
        insertRow(i, newRowId)

        if (++i < rows.size) {
            val nextCell = gridData.findRowById(rows[i])?.let {
                GridPoint(it, columnIndex)
            }
            nextCell?.let { gridData.getCell(it).prevRowIdInLane = newRowId }
        }
    }

    fun afterAddRow(gridData: GridData, columnIndex: Int, rowId: Long, previousRowId: Long) {
        val i = when {
            // A zero previous ID appends at the end. Otherwise the row goes right after its
            // predecessor, which must be tracked.
            previousRowId != 0L -> {
                val k = rows.indexOf(insertedRowIds.firstOrNull { it == previousRowId })
                if (k == -1) {
                    throw InvalidDataException("previous row not found")
                }
                k + 1
            }

            else -> rows.size
        }
        insertRow(i, rowId)
        // The first row in a lane has no predecessor link to set.
        if (i == 0) {
            return
        }

        val prevRowIdInLane = rows[i - 1]
        val nextCell = gridData.findRowById(rowId)?.let {
            GridPoint(it, columnIndex)
        } ?: throw InvalidDataException("invalid row id $rowId after add row.")
        gridData.getCell(nextCell).prevRowIdInLane = prevRowIdInLane
    }

    fun beforeDeleteRow(gridData: GridData, columnIndex: Int, rowId: Long) {
        val i = rows.indexOf(insertedRowIds.firstOrNull { it == rowId })
        if (i == -1) {
            return
        }

        deleteRow(rowId)

        // The row that followed the deleted one is relinked to its predecessor, or to 0 when the
        // deleted row was first. A link already holding 0 is cleared to null instead.
        val prevRowIdInLane = if (i != 0) rows[i - 1] else 0L

        if (i != rows.size) {
            val nextCell = gridData.findRowById(rows[i])?.let {
                GridPoint(it, columnIndex)
            }

            val prevRowId = nextCell?.let { gridData.getCell(it) }?.prevRowIdInLane
            if (prevRowId != null && prevRowId == 0L) {
                nextCell?.let { gridData.getCell(it).prevRowIdInLane = null }
                return
            }

            nextCell?.let { gridData.getCell(it).prevRowIdInLane = prevRowIdInLane }
        }
    }

    fun moveRowIn(gridData: GridData, columnIndex: Int, rowId: Long, insertionId: Long?, insertBeforeIndex: Int) {
        val rowIndex = rows.indexOf(insertedRowIds.firstOrNull { it == rowId })
        // The target is the position of insertionId, so the row goes before it. Without an
        // insertionId, a nonzero insertBeforeIndex means the end and zero means the start.
        var nextRowIndex = when {
            insertionId != null -> rows.indexOf(insertedRowIds.firstOrNull { it == insertionId })
            else -> if (insertBeforeIndex != 0) insertedRowIds.size else 0
        }

        if (rowIndex != -1) {
            if (rowIndex == nextRowIndex) {
                return
            }

            // Removing the row shifts later indices, so the old follower is relinked to the old
            // predecessor and the target is recomputed below.
            deleteRow(rowId)

            if (rowIndex < rows.size) {
                val formerNext = gridData.findRowById(rows[rowIndex])?.let {
                    GridPoint(it, columnIndex)
                } ?: throw InvalidDataException("Invalid row Id $rowId when moving row")
                gridData.getCell(formerNext).prevRowIdInLane = if (rowIndex != 0) rows[rowIndex - 1] else null
            }

            nextRowIndex = when {
                insertionId != null -> rows.indexOf(insertedRowIds.firstOrNull { it == insertionId })
                nextRowIndex != 0 -> rows.size
                else -> nextRowIndex
            }
        }

        // Example: for rows [a, b, c], moving c before a gives rowIndex 2 and target 0. After
        // removal the list is [a, b], insertion yields [c, a, b], c gets a null link and a gets c.
        insertRow(nextRowIndex, rowId)

        val cell = gridData.findRowById(rowId)?.let { rowIndex: Int ->
            gridData.getCell(GridPoint(rowIndex, columnIndex))
        } ?: throw InvalidDataException("Invalid row Id $rowId when moving row")
        val column = gridData.getColumn(columnIndex)
        // The moved cell takes this lane's option value from the column type, or null when
        // optionIndex is -1, and loses any formula.
        cell.value = if (optionIndex != -1) {
            val option = column.type.sheetCellType.getCardLaneValue(optionIndex)
            option
        } else {
            null
        }

        cell.formula = null

        val prevRowIdInLane = if (nextRowIndex != 0) rows[nextRowIndex - 1] else 0L

        if (prevRowIdInLane != 0L) {
            cell.prevRowIdInLane = prevRowIdInLane
        } else {
            cell.prevRowIdInLane = null
        }

        // Only a row that now follows the moved one needs its link pointed at rowId.
        if (nextRowIndex < rows.lastIndex) {
            val row = gridData.findRowById(rows[nextRowIndex + 1])?.let {
                GridPoint(it, columnIndex)
            } ?: throw InvalidDataException("Invalid row Id $rowId when moving row")
            gridData.getCell(row).prevRowIdInLane = rowId
        }
    }

    /**
     * A negative level accepts every row; filter state is not checked here.
     */
    fun isValidRow(gridData: GridData, level: Int, rowIndex: Int): Boolean {
        val row = gridData.getRow(rowIndex)

        return level < 0 || row.level == level
    }

    fun deleteRow(rowId: Long) {
        rows.remove(rowId)
        insertedRowIds.remove(rowId)
    }

    fun rowIndexById(gridData: GridData, rowId: Long): Int {
        return gridData.findRowById(rowId) ?: throw InvalidDataException("Invalid row ID: " + rowId)
    }
}
