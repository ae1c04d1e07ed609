/*
 * Adapts a native SheetEditor, built from the given Sheet, to the SheetEditorWrapper interface by
 * forwarding every edit, commit and revert call straight to it. An edit session is begun through
 * start, which needs the lock holder to be a CPPUpdateLockHolderWrapper so its update lock can be
 * handed to the editor. collectAndEnumerateChanges copies the editor's pending changes into a
 * temporary Changelist and passes row and column changes to the caller as wrappers. close releases
 * the native editor.
 */
package com.cytefen.android.framework.sheetengine.editor

import com.cytefen.android.framework.sheetengine.changelist.CPPSheetColumnChangeWrapper
import com.cytefen.android.framework.sheetengine.changelist.CPPSheetRowChangeWrapper
import com.cytefen.android.framework.sheetengine.changelist.ChangeListWrapper
import com.cytefen.android.framework.sheetengine.lockholder.CPPUpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper
import com.cytefen.smsheet.Changelist
import com.cytefen.smsheet.InputParser
import com.cytefen.smsheet.Sheet
import com.cytefen.smsheet.SheetEditor

class CPPSheetEditorWrapper(sheet: Sheet) : SheetEditorWrapper {
    /**
     * Created once per wrapper and bound to the sheet for the wrapper's lifetime.
     */
    val sheetEditor = SheetEditor(sheet)

    override fun isEmpty() = sheetEditor.isEmpty

    /**
     * The unchecked cast throws ClassCastException for any other UpdateLockHolderWrapper
     * implementation, so only the CPP lock holder can start an edit here.
     */
    override fun start(lockHolder: UpdateLockHolderWrapper) =
        sheetEditor.start((lockHolder as CPPUpdateLockHolderWrapper).updateLock)

    override fun commit() = sheetEditor.commit()

    override fun revert() = sheetEditor.revert()

    override fun insertRow(policy: SheetEditor.RowInsertPolicy, at: Int): Int =
        sheetEditor.insertRow(policy, at)

    override fun deleteRow(rowIndex: Int) = sheetEditor.deleteRow(rowIndex)

    override fun expandRow(rowIndex: Int, expanded: Boolean) = sheetEditor.expandRow(rowIndex, expanded)

    override fun lockRow(rowIndex: Int, isRowLocked: Boolean) = sheetEditor.lockRow(rowIndex, isRowLocked)

    override fun indentRow(rowIndex: Int, direction: Boolean) = sheetEditor.indentRow(rowIndex, direction)

    override fun moveRow(rowIndex: Int, before: Int) = sheetEditor.moveRow(rowIndex, before)

    override fun lockColumn(columnIndex: Int, value: Boolean) = sheetEditor.lockColumn(columnIndex, value)

    override fun hideColumn(columnIndex: Int, value: Boolean) = sheetEditor.hideColumn(columnIndex, value)

    override fun setColumnWidth(columnIndex: Int, value: Int) = sheetEditor.setColumnWidth(columnIndex, value)

    override fun setCardsConfig(cardColumnId: Long, calculatedColumnId: Long, calculateFunction: Int, level: Int) = sheetEditor.setCardsConfig(cardColumnId, calculatedColumnId, calculateFunction, level)

    override fun moveCard(row: Int, lane: Int, positionInLane: Int) = sheetEditor.moveCard(row, lane, positionInLane)

    override fun setInput(columnIndex: Int, rowIndex: Int, inputParserResult: InputParser.Result) = sheetEditor.setInput(columnIndex, rowIndex, inputParserResult)

    override fun collectAndEnumerateChanges(collectAndEnumerateChanges: (ChangeListWrapper) -> Boolean) {
        // use closes the temporary Changelist when the block ends, also when collecting or the
        // callback throws.
        Changelist().use { changes ->
            sheetEditor.collectChangesTo(changes)
            changes.enumerateChanges {
                // The caller's Boolean result is discarded: row and column changes always return
                // true to enumerateChanges, and any other change type returns false without
                // reaching the caller.
                when(it) {
                    is Changelist.RowChange -> {
                        collectAndEnumerateChanges(CPPSheetRowChangeWrapper(it))
                        true
                    }
                    is Changelist.ColumnChange -> {
                        collectAndEnumerateChanges(CPPSheetColumnChangeWrapper(it))
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Only the editor is closed; the Sheet passed to the constructor is left open.
     */
    override fun close() = sheetEditor.close()
}
