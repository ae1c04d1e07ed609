/*
 * Records, in order, the row and column changes that editor steps report through their collect
 * methods, and replays them to callers as SheetChange values. Adds and deletes always append a new
 * entry. Cell edits and row or column property changes merge into the last entry when that entry
 * has the same id and target. Only the last entry is checked, so interleaved edits to two rows
 * give separate entries for each run.
 */
package com.cytefen.mobileshared.sheetengine.editor

/**
 *
 * When changes are performed by the user, ChangeLists are built by the editor. Once a batch of
 * modifications is performed on the sheet, this list describes which rows and columns were added, removed, moved
 * or changed, so the platform can interpret what happened.
 *
 */
 class ChangeList {
    private val changeList: MutableList<ChangeEntry> = mutableListOf()

    /**
     * Builds a SheetChange for each entry in recorded order and stops as soon as the handler
     * returns false.
     */
    fun enumerateChanges(handler: (SheetChange) -> Boolean) {
        for (change in changeList) {
            val id = change.key.id
            val point = change.key.target

            val sheetChange: SheetChange = when (point) {
                ChangeTarget.ROW -> {
                    // Row entries that are not a RowModify reach the RowChange as null.
                    RowChange(id, change.entry as? RowModify)
                }
                ChangeTarget.COLUMN -> {
                    ColumnChange(id, change.entry as ColumnModify)
                }
            }

            if (!handler(sheetChange)) {
                break
            }
        }
    }

    /**
     * Never merges, so an added row always gets its own entry even when the last entry has the
     * same id.
     */
    internal fun addRow(rowId: Long, serverRowPlacement: ServerRowPlacement) {
        val key = ChangeKey(rowId, ChangeTarget.ROW)
        val changeEntry = RowAdd()
        changeEntry.setPlacement(serverRowPlacement)
        changeList.add(ChangeEntry(key, changeEntry))
    }

    internal fun moveRow(rowId: Long, placement: ServerRowPlacement) {
        modifyRow(rowId) {
            it.setPlacement(placement)
        }
    }

    internal fun expandRow(rowId: Long, value: Boolean) {
        modifyRow(rowId) {
            it.setExpanded(value)
        }
    }

    internal fun lockRow(rowId: Long, value: Boolean) {
        modifyRow(rowId) {
            it.setLocked(value)
        }
    }

    internal fun lockColumn(columnId: Long, value: Boolean) {
        modifyColumn(columnId) {
            it.setLocked(value)
        }
    }
    internal fun hideColumn(columnId: Long, value: Boolean) {
        modifyColumn(columnId) {
            it.setHidden(value)
        }
    }
    internal fun setColumnWidth(columnId: Long, width: Int) {
        modifyColumn(columnId) {
            it.setWidth(width)
        }
    }

    internal fun indentRow(rowId: Long, value: Boolean) {
        modifyRow(rowId) {
            it.setIndented(value)
        }
    }

    internal fun deleteRow(rowId: Long) {
        val key = ChangeKey(rowId, ChangeTarget.ROW)
        changeList.add(ChangeEntry(key, RowDelete()))
    }

    internal fun editCell(columnId: Long, rowId: Long, bypassValidation: Boolean) {
        val key = ChangeKey(rowId, ChangeTarget.ROW)
        // Consecutive edits to one row share an entry: editing columns 5 then 6 of row 10 adds one
        // RowUpdate holding both cells, but editing row 10, then row 11, then row 10 again gives
        // three entries.
        if (changeList.isNotEmpty() && changeList.last().key == key) {
            val update = changeList.last().entry as RowModify
            update.addCell(columnId, bypassValidation)
        } else {
            changeList.add(ChangeEntry(key, RowUpdate(columnId, bypassValidation)))
        }
    }

    fun modifyRow(rowId: Long, modifier: (RowModify) -> Unit) {
        val key = ChangeKey(rowId, ChangeTarget.ROW)
        // Reuses the last entry when it targets this row, so expand, lock and indent set on one
        // row back to back land in one update.
        val update: RowModify = if (changeList.isNotEmpty() && changeList.last().key == key) {
            changeList.last().entry as RowModify
        } else {
            RowUpdate().also { changeList.add(ChangeEntry(key, it)) }
        }
        modifier.invoke(update)
    }

    fun modifyColumn(columnId: Long, modifier: (ColumnModify) -> Unit) {
        val key = ChangeKey(columnId, ChangeTarget.COLUMN)
        val update = if (changeList.isNotEmpty() && changeList.last().key == key) {
            changeList.last().entry as ColumnModify
        } else {
            ColumnModify().also { changeList.add(ChangeEntry(key, it)) }
        }
        modifier.invoke(update)
    }
}
