/*
 * Tests SheetEditor on a ServerSheets sheet. An edit made between start and commit shows in the
 * sheet, and revert instead puts the old value back. collectChanges lists row changes that carry
 * the edited cells, and getJsonValue gives the map sent for one cell.
 */
package com.cytefen.mobileshared.sheetengine

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.editor.InputParserResult
import com.cytefen.mobileshared.sheetengine.editor.RowChange
import com.cytefen.mobileshared.sheetengine.editor.SheetChange
import com.cytefen.mobileshared.sheetengine.editor.SheetEditor
import org.junit.Assert.assertEquals
import org.junit.Test

class SheetEditTest {

    @Test
    fun editedCellShowsItsValueAndIsSentAsARowChange() {
        val sheet = ServerSheets.load()
        assertEquals("Build", (sheet.getValue(0, 1).cellValue as CellValue.StringValue).string)

        val editor = SheetEditor(sheet)
        editor.start()
        // setInput takes column, then row: column 0 (task) of row 1, the Build row.
        editor.setInput(InputParserResult(CellValue.StringValue("Review"), null, null, false), 0, 1)
        editor.commit()

        assertEquals("Review", (sheet.getValue(0, 1).cellValue as CellValue.StringValue).string)
        val changes = mutableListOf<SheetChange>()
        // enumerateChanges calls back once per change, and single() below fails unless there is
        // exactly one.
        editor.collectChanges().enumerateChanges { changes.add(it) }
        val rowChange = changes.single() as RowChange
        assertEquals(ServerSheets.BUILD_ROW, rowChange.rowId)
        assertEquals(RowChange.ChangeType.MODIFIED, rowChange.changeType)
        val editedColumns = mutableListOf<Long>()
        // Only the task column is listed, because the untouched cost cell is left out.
        rowChange.enumerateModifiedCells { columnId, _ -> editedColumns.add(columnId) }
        assertEquals(listOf(ServerSheets.TASK_COLUMN), editedColumns)
        // What the app sends for the edit: the value, its column, and the cell's format (none set:
        // all 17 fields empty).
        assertEquals(
            mapOf("objectValue" to "Review", "columnId" to ServerSheets.TASK_COLUMN, "format" to ",".repeat(16), "strict" to false),
            sheet.getJsonValue(0, 1)
        )
    }

    @Test
    fun revertPutsTheOldValueBack() {
        val sheet = ServerSheets.load()
        val editor = SheetEditor(sheet)
        editor.start()
        // Edits column 1 (cost) of row 0, the Design row.
        editor.setInput(InputParserResult(CellValue.DoubleValue(9.0), null, null, false), 1, 0)
        // revert without a commit undoes the edit and leaves the editor empty.
        editor.revert()

        assertEquals(5.0, (sheet.getValue(1, 0).cellValue as CellValue.DoubleValue).value, 0.0)
        assertEquals(true, editor.isEmpty)
    }

    @Test
    fun aRowEditedAndThenLockedIsSentAsOneRowChange() {
        val sheet = ServerSheets.load()
        val editor = SheetEditor(sheet)
        editor.start()
        editor.setInput(InputParserResult(CellValue.StringValue("Review"), null, null, false), 0, 1)
        // This locks the row that was just edited.
        editor.lockRow(1, true)
        editor.commit()

        val changes = mutableListOf<SheetChange>()
        editor.collectChanges().enumerateChanges { changes.add(it) }
        // The edit and the lock fold into one RowChange for BUILD_ROW rather than two entries.
        assertEquals(listOf(ServerSheets.BUILD_ROW), changes.map { (it as RowChange).rowId })
    }
}
