package com.cytefen.mobileshared.sheetengine.editor

import com.cytefen.mobileshared.sheetengine.data.GridPoint
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.cards.CardCalculationFunction
import com.cytefen.mobileshared.sheetengine.data.cards.Cards
import com.cytefen.mobileshared.sheetengine.exceptions.BadStateException
import com.cytefen.mobileshared.sheetengine.locking.SheetUpdateLockHolder
import com.cytefen.mobileshared.sheetengine.locking.SheetWriteLockHolder
import kotlin.jvm.internal.Ref

/**
 * Edits a sheet in steps. Each edit runs under the write lock and is recorded as a [Step], so
 * that the edits can be sent to the server as a [ChangeList] or undone with [revert].
 */
class SheetEditor(val sheet: Sheet) {

    /** One recorded edit. */
    interface Step {
        /** Puts the sheet back as it was before this step. */
        fun undo(sheet: Sheet)

        /** Adds this step's server change to [changeList]. */
        fun collect(changeList: ChangeList)
    }

    enum class RowInsertPolicy {
        SIBLING_ABOVE,
        SIBLING_BELOW,
        VISUAL_ABOVE,
        VISUAL_BELOW,
        VISUAL_ADD,
        ADD_CHILD
    }

    val steps: MutableList<Step> = mutableListOf()

    val isEmpty: Boolean get() = steps.isEmpty()

    private var lockHolder: SheetUpdateLockHolder? = null
    private var isUsingExternalLockHolder = false

    fun start() {
        if (lockHolder != null) throw BadStateException("Editor already started")
        lockHolder = sheet.sheetLock.lockForUpdate()
    }

    /** Edits under [lock], which stays open for its caller after commit or revert. */
    fun startWithLock(lock: SheetUpdateLockHolder) {
        if (lockHolder != null) throw BadStateException("Editor already started")
        lockHolder = lock
        isUsingExternalLockHolder = true
    }

    /** Keeps the edits; the recorded steps stay for [collectChanges]. */
    fun commit() = release()

    /** Undoes every edit, last first, and forgets them. */
    fun revert() {
        try {
            executeWithWriteLock {
                steps.asReversed().forEach { it.undo(sheet) }
                steps.clear()
                sheet.gridData.buildCards(true)
            }
        } finally {
            release()
        }
    }

    fun collectChanges(): ChangeList = ChangeList().also { changeList ->
        steps.forEach { it.collect(changeList) }
    }

    fun setInput(inputParserResult: InputParserResult, columnIndex: Int, rowIndex: Int) = record {
        EditCellStep.perform(sheet, GridPoint(rowIndex, columnIndex), inputParserResult)
    }

    fun deleteRow(rowIndex: Int) = record { DeleteRowStep.perform(sheet, rowIndex) }

    fun expandRow(rowIndex: Int, expanded: Boolean) = record { ExpandRowStep.perform(sheet, rowIndex, expanded) }

    fun lockRow(rowIndex: Int, locked: Boolean) = record { LockRowStep.perform(sheet, rowIndex, locked) }

    fun indentRow(rowIndex: Int, direction: Boolean) = record { IndentRowStep.perform(sheet, rowIndex, direction) }

    fun moveRow(rowIndex: Int, before: Int) = record { MoveRowStep.perform(sheet, rowIndex, before) }

    fun lockColumn(columnIndex: Int, locked: Boolean) = record { LockColumnStep.perform(sheet, columnIndex, locked) }

    fun hideColumn(columnIndex: Int, hidden: Boolean) = record { HideColumnStep.perform(sheet, columnIndex, hidden) }

    fun setColumnWidth(columnIndex: Int, width: Int) = record { SetColumnWidthStep.perform(sheet, columnIndex, width) }

    /** Inserts a row as [policy] says, next to the row at [at]; returns the new row's index. */
    fun insertRow(policy: RowInsertPolicy, at: Int): Int {
        val insertedRowIndex = Ref.IntRef()
        executeWithWriteLock(InsertRowAction(policy, at, this, insertedRowIndex))
        return insertedRowIndex.element
    }

    fun setCardsConfig(cardColumnId: Long, calculatedColumnId: Long, calculationFunction: CardCalculationFunction, level: Int) = record {
        CardsConfigStep.perform(sheet, Cards.Config(cardColumnId, calculatedColumnId, calculationFunction, level)).also {
            sheet.gridData.buildCards(true)
        }
    }

    fun moveCard(rowIndex: Int, laneIndex: Int, positionInLane: Int) = record {
        EditCellStep.performCardMove(sheet, rowIndex, laneIndex, positionInLane)
    }

    private fun record(perform: () -> Step) {
        executeWithWriteLock { steps.add(perform()) }
    }

    private fun executeWithWriteLock(block: (SheetWriteLockHolder) -> Unit) {
        val lockHolder = lockHolder ?: throw BadStateException("Editor not started")
        val holder = lockHolder.upgradeToWrite()
        try {
            block(holder)
        } finally {
            this.lockHolder = holder.downgradeToUpdate()
        }
    }

    private fun release() {
        if (!isUsingExternalLockHolder) lockHolder?.close()
        lockHolder = null
        isUsingExternalLockHolder = false
    }
}
