/*
 * Adapts editor calls that use smsheet types onto the shared-module SheetEditor built over the
 * same Sheet. Most methods forward straight to that editor, converting only the row insert policy
 * and the integer card calculation code. setInput turns an InputParser.Result into the shared
 * InputParserResult by reading its parsed cell value, format and hyperlink, registering each
 * closeable result with a MultiClose so it is closed when the block ends. Change enumeration wraps
 * row and column changes before passing them to the caller's callback.
 */
package com.cytefen.android.framework.sheetengine.editor

import com.cytefen.android.framework.sheetengine.changelist.ChangeListWrapper
import com.cytefen.android.framework.sheetengine.changelist.KMMSheetColumnChangeWrapper
import com.cytefen.android.framework.sheetengine.changelist.KMMSheetRowChangeWrapper
import com.cytefen.android.framework.sheetengine.lockholder.KMMUpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.lockholder.UpdateLockHolderWrapper
import com.cytefen.android.framework.sheetengine.toKMMContact
import com.cytefen.android.framework.sheetengine.toKMMPredecessor
import com.cytefen.android.framework.sheetengine.toKMMRowInsertPolicy
import com.cytefen.mobileshared.sheetengine.data.CellType
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Column
import com.cytefen.mobileshared.sheetengine.data.ContactListColumn
import com.cytefen.mobileshared.sheetengine.data.Hyperlink
import com.cytefen.mobileshared.sheetengine.data.ProjectDuration
import com.cytefen.mobileshared.sheetengine.data.ProjectPredecessors
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.CytefenObjectType
import com.cytefen.mobileshared.sheetengine.data.cards.CardCalculationFunction
import com.cytefen.mobileshared.sheetengine.editor.ColumnChange
import com.cytefen.mobileshared.sheetengine.editor.InputParserResult
import com.cytefen.mobileshared.sheetengine.editor.RowChange
import com.cytefen.mobileshared.sheetengine.editor.SheetEditor
import com.cytefen.smsheet.InputParser
import com.cytefen.smsheet.MultiClose
import com.cytefen.smsheet.Hyperlink as SmsheetHyperlink

class KMMSheetEditorWrapper(val sheet: Sheet) : SheetEditorWrapper {
    /**
     * Built on the same Sheet that setInput reads rows and columns from, so index lookups and
     * edits refer to one sheet.
     */
    val sheetEditor = SheetEditor(sheet)

    override fun isEmpty(): Boolean {
        return sheetEditor.isEmpty
    }

    override fun start(lockHolder: UpdateLockHolderWrapper) {
        // The cast throws ClassCastException if a lock holder of any other implementation is
        // passed.
        sheetEditor.startWithLock((lockHolder as KMMUpdateLockHolderWrapper).updateLock)
    }

    override fun commit() {
        sheetEditor.commit()
    }

    override fun close() {
    }

    override fun revert() {
        sheetEditor.revert()
    }

    override fun deleteRow(rowIndex: Int) {
        sheetEditor.deleteRow(rowIndex)
    }

    override fun expandRow(rowIndex: Int, expanded: Boolean) {
        sheetEditor.expandRow(rowIndex, expanded)
    }

    override fun lockRow(rowIndex: Int, isRowLocked: Boolean) {
        sheetEditor.lockRow(rowIndex, isRowLocked)
    }

    override fun indentRow(rowIndex: Int, direction: Boolean) {
        sheetEditor.indentRow(rowIndex, direction)
    }

    override fun moveRow(rowIndex: Int, before: Int) {
        sheetEditor.moveRow(rowIndex, before)
    }

    override fun insertRow(policy: com.cytefen.smsheet.SheetEditor.RowInsertPolicy, at: Int): Int {
        // Returns whatever row index the shared editor reports for the inserted row.
        return sheetEditor.insertRow(policy.toKMMRowInsertPolicy(), at)
    }

    override fun lockColumn(columnIndex: Int, value: Boolean) {
        sheetEditor.lockColumn(columnIndex, value)
    }

    override fun hideColumn(columnIndex: Int, value: Boolean) {
        sheetEditor.hideColumn(columnIndex, value)
    }

    override fun setColumnWidth(columnIndex: Int, value: Int) {
        sheetEditor.setColumnWidth(columnIndex, value)
    }

    override fun setCardsConfig(
        cardColumnId: Long,
        calculatedColumnId: Long,
        calculateFunction: Int,
        level: Int
    ) {
        // Integer codes 0 to 3 map in order to SUM, AVERAGE, MIN and MAX; for example 2 selects
        // MIN.
        val cardCalculationFunction = when (calculateFunction) {
            0 -> CardCalculationFunction.SUM
            1 -> CardCalculationFunction.AVERAGE
            2 -> CardCalculationFunction.MIN
            3 -> CardCalculationFunction.MAX
            // unknown calculation function: leave the config unchanged
            else -> return
        }

        sheetEditor.setCardsConfig(
            cardColumnId,
            calculatedColumnId,
            cardCalculationFunction,
            level
        )
    }

    override fun moveCard(row: Int, lane: Int, positionInLane: Int) {
        sheetEditor.moveCard(row, lane, positionInLane)
    }

    override fun setInput(columnIndex: Int, rowIndex: Int, inputParserResult: InputParser.Result) {
        // Everything added to mc is closed when the use block exits, including when an exception
        // is thrown, so the values read from it must be used inside the block.
        MultiClose().use { mc ->
            val value = mc.add(inputParserResult.resultValue)
            // The row is fetched first because the column lookup takes the row's sourceId.
            val row = sheet.getRowAtIndex(rowIndex)
            val cellValue = createCellValue(
                inputParserResult,
                sheet.getColumnAtIndex(columnIndex, row.sourceId)
            )
            // createCellValue and createHyperlink each read resultValue again and close their own
            // copy.
            val hyperlink = createHyperlink(inputParserResult)
            // Only a validationStatus of 1 becomes true; any other value gives false.
            sheetEditor.setInput(
                InputParserResult(
                    cellValue,
                    hyperlink,
                    value.updatedFormat,
                    inputParserResult.validationStatus == 1
                ),
                columnIndex,
                rowIndex
            )
        }
    }

    override fun collectAndEnumerateChanges(collectAndEnumerateChanges: (ChangeListWrapper) -> Boolean) {
        // Row and column changes return true to enumerateChanges whatever the callback returns;
        // any other change kind returns false and never reaches the callback.
        sheetEditor.collectChanges().enumerateChanges {
            when (it) {
                is RowChange -> {
                    collectAndEnumerateChanges(KMMSheetRowChangeWrapper(it))
                    true
                }

                is ColumnChange -> {
                    collectAndEnumerateChanges(KMMSheetColumnChangeWrapper(it))
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Checks the parsed value's fields in a fixed order (text, number, boolean, date, contacts,
     * multistrings, duration, predecessors, image) and returns the first present one, so a value
     * with both text and a number becomes a StringValue. Returns null when there is no cellValue
     * or no field is set.
     */
    fun createCellValue(
        inputParserResult: InputParser.Result,
        column: Column
    ): CellValue? =
        MultiClose().use { mc ->
            val value = mc.add(inputParserResult.resultValue).cellValue ?: return null
            value.text?.let { return CellValue.StringValue(it) }
            value.doubleValue?.let { return CellValue.DoubleValue(it.toDouble()) }
            value.booleanValue?.let { return CellValue.BooleanValue(it) }
            value.date?.let {
                // Goes through Double and truncates toward zero, so a date of 12.7 gives 12
                // milliseconds.
                val dateMillis = it.toDouble().toLong()
                // The column's cell type picks the date kind; any other column type returns null
                // here rather than trying the later fields.
                return when (column.type.cellType) {
                    CellType.DATE -> CellValue.DateValue(dateMillis)
                    CellType.DATE_TIME -> CellValue.DateTimeValue(dateMillis)
                    CellType.PROJECT_DATE -> CellValue.ProjectDateValue(dateMillis)
                    else -> null
                }
            }
            // An empty contact list falls through to the later fields.
            value.contacts?.let { contacts ->
                contacts.firstOrNull()?.let {
                    // All contacts are kept only for a ContactListColumn that allows multiple; any
                    // other column keeps just the first contact.
                    return if ((column.type as? ContactListColumn)?.doesAllowMultiple == true) {
                        CellValue.MultiContactValue(contacts.map { contact -> contact.toKMMContact() }, false)
                    } else {
                        CellValue.ContactValue(it.toKMMContact())
                    }
                }
            }
            value.multistrings?.let { return CellValue.MultiStringValue(it.toList()) }

            value.duration?.let {
                return CellValue.ProjectDurationValue(
                    ProjectDuration(
                        elapsed = it.isElapsed,
                        weeks = it.weeks,
                        days = it.days,
                        hours = it.hours,
                        minutes = it.minutes,
                        seconds = it.seconds,
                        milliseconds = it.milliseconds.toDouble(),
                        isLegacyMilestone = it.isLegacyMilestone,
                        negative = it.isNegative
                    )
                )
            }
            value.predecessors?.let {
                return CellValue.ProjectPredecessorsValue(
                    ProjectPredecessors(
                        it.map { predecessor ->
                            predecessor.toKMMPredecessor()
                        }
                    )
                )
            }
            // Missing alt text, image id or filename become empty strings.
            value.image?.let {
                return CellValue.CellImageValue(
                    altText = it.altText ?: "",
                    imageId = it.imageId ?: "",
                    height = it.height,
                    width = it.width,
                    filename = it.filename ?: ""
                )
            }
            return null
        }

    /**
     * Maps the parsed hyperlink by type: Url needs a url or yields null, Sheet, Report and
     * Dashboard carry the object id and url, PendingDelete uses the shared constant, and any other
     * type yields null.
     */
    fun createHyperlink(inputParserResult: InputParser.Result): Hyperlink? =
        MultiClose().use { mc ->
            val hyperlink =
                mc.add(mc.add(inputParserResult.resultValue).hyperlink)
            when (hyperlink.type) {
                SmsheetHyperlink.Type.Url -> {
                    hyperlink.url?.let {
                        Hyperlink(url = it)
                    }
                }

                SmsheetHyperlink.Type.Sheet -> {
                    Hyperlink(
                        CytefenObjectType.SHEET,
                        hyperlink.cytefenObjectId,
                        hyperlink.url
                    )
                }

                SmsheetHyperlink.Type.Report -> {
                    Hyperlink(
                        CytefenObjectType.REPORT,
                        hyperlink.cytefenObjectId,
                        hyperlink.url
                    )
                }

                SmsheetHyperlink.Type.Dashboard -> {
                    Hyperlink(
                        CytefenObjectType.DASHBOARD,
                        hyperlink.cytefenObjectId,
                        hyperlink.url
                    )
                }

                SmsheetHyperlink.Type.PendingDelete -> Hyperlink.pendingDeleteHyperlink
                else -> null
            }
        }
}
