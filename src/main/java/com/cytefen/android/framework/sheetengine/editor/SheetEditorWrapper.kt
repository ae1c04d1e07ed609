/*
 * Declares the editing contract in smsheet types: row and column edits by index, card
 * configuration with an integer calculation code, parsed cell input, and change enumeration
 * through a callback. start takes a lock holder; commit and revert act on the edits made.
 */
package com.cytefen.android.framework.sheetengine.editor

import com.cytefen.android.framework.sheetengine.changelist.ChangeListWrapper
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper
import com.cytefen.smsheet.InputParser
import com.cytefen.smsheet.SheetEditor

interface SheetEditorWrapper {
    fun isEmpty(): Boolean

    fun start(lockHolder: UpdateLockHolderWrapper)

    fun commit()

    fun revert()

    fun deleteRow(rowIndex: Int)

    fun expandRow(rowIndex: Int, expanded: Boolean)

    fun lockRow(rowIndex: Int, isRowLocked: Boolean)

    fun indentRow(rowIndex: Int, direction: Boolean)

    fun moveRow(rowIndex: Int, before: Int)

    fun insertRow(policy: SheetEditor.RowInsertPolicy, at: Int): Int

    fun lockColumn(columnIndex: Int, value: Boolean)

    fun hideColumn(columnIndex: Int, value: Boolean)

    fun setColumnWidth(columnIndex: Int, value: Int)

    /**
     * calculateFunction is an integer code; the KMM implementation accepts only 0 to 3.
     */
    fun setCardsConfig(
        cardColumnId: Long,
        calculatedColumnId: Long,
        calculateFunction: Int,
        level: Int
    )

    fun moveCard(row: Int, lane: Int, positionInLane: Int)

    fun setInput(columnIndex: Int, rowIndex: Int, inputParserResult: InputParser.Result)

    /**
     * The callback receives each change wrapped as a ChangeListWrapper.
     */
    fun collectAndEnumerateChanges(collectAndEnumerateChanges: (ChangeListWrapper) -> Boolean)

    fun close()
}
