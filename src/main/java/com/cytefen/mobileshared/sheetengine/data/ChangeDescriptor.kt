package com.cytefen.mobileshared.sheetengine.data

/**
 * Records which rows changed; once everything is set, the row set stays empty and every row counts
 * as modified.
 */
class ChangeDescriptor {
    @JvmField
    var everything = false

    @JvmField
    val rows: MutableSet<Long> = mutableSetOf()

    internal fun addWholeRow(id: Long) {
        if (everything) {
            return
        }
        // Past this many rows, treat everything as modified instead of tracking each row
        if (rows.size >= 1000) {
            // The size check runs before adding, so the set holds at most 1000 ids, and the next
            // call switches to everything even for an id already present.
            rows.clear()
            everything = true
            return
        }
        rows.add(id)
    }

    fun isModifiedRowWithId(rowId: Long): Boolean {
        if (everything) {
            return true
        }
        return rows.contains(rowId)
    }
}
