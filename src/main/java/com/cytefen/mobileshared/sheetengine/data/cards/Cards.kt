package com.cytefen.mobileshared.sheetengine.data.cards

import com.cytefen.mobileshared.sheetengine.data.Cell
import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.GridData
import com.cytefen.mobileshared.sheetengine.data.GridPoint
import com.cytefen.mobileshared.sheetengine.data.format.Formatter
import com.cytefen.mobileshared.sheetengine.exceptions.InvalidDataException
import com.cytefen.mobileshared.util.ErrorReporter
import kotlin.jvm.internal.Ref

/**
 * The card view of a grid: one lane per option of the lane column (and one unnamed lane for
 * values that match no option), each lane holding its rows' ids in card order. A cell's
 * prevRowIdInLane keeps that order across loads.
 */
class Cards(private val errorReporter: ErrorReporter) {

    /**
     * @param columnId the lane column; 0 when cards are not configured.
     * @param calculatedColumnId the column summed up per lane; 0 for none.
     * @param level the row level shown as cards; negative for every level.
     */
    data class Config(
        val columnId: Long = 0,
        val calculatedColumnId: Long = 0,
        val calculationFunction: CardCalculationFunction = CardCalculationFunction.SUM,
        val level: Int = -1
    )

    var config = Config()
        private set

    val columnId: Long get() = config.columnId

    internal val cardLanes = mutableListOf<CardLane>()

    /** The value each lane stands for, by lane index; null for the unnamed lane. */
    private val laneValues = mutableListOf<CellValue?>()

    private var isBuilt = false

    /** Sets [config] and returns the one it replaces; the lanes are rebuilt by the next build. */
    fun setConfig(config: Config): Config {
        val old = this.config
        this.config = config
        isBuilt = false
        return old
    }

    fun build(gridData: GridData, force: Boolean) {
        if (isBuilt && !force) return
        cardLanes.clear()
        laneValues.clear()
        isBuilt = true
        val columnIndex = cardColumnIndex(gridData) ?: return
        val cellType = gridData.getColumn(columnIndex).type.sheetCellType
        cellType.enumerateCardLanes { _, index ->
            cardLanes.add(CardLane(index))
            laneValues.add(if (index < 0) null else cellType.getCardLaneValue(index))
            true
        }
        try {
            for (rowIndex in 0 until gridData.height) {
                if (gridData.getRow(rowIndex).isGroupHeading) continue
                val cell = gridData.getCell(GridPoint(rowIndex, columnIndex))
                val lane = cardLanes.getOrNull(laneIndexForCell(cell)) ?: continue
                val previous = cell.prevRowIdInLane
                val position = if (previous != null && previous in lane.insertedRowIds) lane.rows.indexOf(previous) + 1 else lane.rowsEnd()
                lane.insertRow(position, gridData.getRow(rowIndex).id)
            }
        } catch (e: InvalidDataException) {
            errorReporter.reportNonFatalError(e)
            cardLanes.forEach { it.clearRows() }
        }
    }

    /** The lane whose option the cell holds, else the unnamed lane (or the first lane). */
    internal fun laneIndexForCell(cell: Cell): Int {
        val value = cell.value
        if (value != null) {
            val index = laneValues.indexOfFirst { it != null && it == value }
            if (index >= 0) return index
        }
        return laneValues.indexOf(null).coerceAtLeast(0)
    }

    /** The lane's summary of the calculated column as text, or null when there is none. */
    internal fun calculate(gridData: GridData, lane: CardLane): String? {
        if (config.calculatedColumnId == 0L) return null
        val columnIndex = gridData.mainSource.getColumnIndex(config.calculatedColumnId) ?: return null
        val accumulator = when (config.calculationFunction) {
            CardCalculationFunction.SUM -> Summator()
            CardCalculationFunction.AVERAGE -> Averager()
            CardCalculationFunction.MIN -> Extremum { a, b -> a < b }
            CardCalculationFunction.MAX -> Extremum { a, b -> a > b }
        }
        val result = lane.calculate(accumulator, gridData, columnIndex, config.level) as? CellValue.DoubleValue
            ?: return null
        return Formatter.shared.toString(result.value, gridData.getColumn(columnIndex).format)
    }

    internal fun forEachRowInLane(gridData: GridData, lane: CardLane, block: (rowIndex: Int) -> Unit) =
        lane.forEachRow(gridData, config.level, block)

    /** Takes the row at [index] and its children out of their lanes, before they are deleted. */
    internal fun beforeDeleteRow(gridData: GridData, index: Int) {
        val columnIndex = cardColumnIndex(gridData) ?: return
        if (cardLanes.isEmpty()) return
        val location = Ref.ObjectRef<GridPoint>().apply { element = GridPoint(index, columnIndex) }
        val cell = Ref.ObjectRef<Cell>().apply { element = gridData.getCell(location.element) }
        val laneIndex = Ref.IntRef().apply { element = laneIndexForCell(cell.element) }
        cardLanes[laneIndex.element].beforeDeleteRow(gridData, columnIndex, gridData.getRow(index).id)
        gridData.onEachChild(index, BeforeDeleteRowCallback(location, columnIndex, cell, gridData, laneIndex, this))
    }

    /** Puts the row just added at [position] into its lane, after the row its cell names. */
    internal fun afterAddRow(gridData: GridData, position: Int) {
        val columnIndex = cardColumnIndex(gridData) ?: return
        val cell = gridData.getCell(GridPoint(position, columnIndex))
        val lane = cardLanes.getOrNull(laneIndexForCell(cell)) ?: return
        val previous = cell.prevRowIdInLane?.takeIf { it in lane.insertedRowIds } ?: 0L
        lane.afterAddRow(gridData, columnIndex, gridData.getRow(position).id, previous)
    }

    internal fun afterChangeRowId(gridData: GridData, oldRowId: Long, newRowId: Long) {
        val columnIndex = cardColumnIndex(gridData) ?: return
        cardLanes.forEach { it.afterChangeRowId(gridData, columnIndex, oldRowId, newRowId) }
    }

    /** An edit of the lane column can move the row to another lane: the lanes are rebuilt. */
    internal fun afterCellEdit(gridData: GridData, gridPoint: GridPoint) = notifyChange(gridData, gridPoint)

    internal fun notifyChange(gridData: GridData, gridPoint: GridPoint) {
        if (cardColumnIndex(gridData) == gridPoint.column) {
            build(gridData, true)
        }
    }

    /** Rows were added, moved or removed outside the card operations: rebuild on the next build. */
    internal fun notifyChangeInRowList() {
        isBuilt = false
    }

    /** Moves the card of [rowIndex] into lane [newLaneIndex], before its card at [insertBeforeIndex]. */
    internal fun moveCard(gridData: GridData, rowIndex: Int, newLaneIndex: Int, insertBeforeIndex: Int) {
        val columnIndex = cardColumnIndex(gridData) ?: throw InvalidDataException("cards misconfigured.")
        val lane = cardLanes.getOrNull(newLaneIndex) ?: throw InvalidDataException("invalid lane index $newLaneIndex")
        val rowId = gridData.getRow(rowIndex).id
        cardLanes.filter { it !== lane && rowId in it.insertedRowIds }
            .forEach { it.beforeDeleteRow(gridData, columnIndex, rowId) }
        val insertionId = lane.findRow(gridData, config.level, insertBeforeIndex)
        lane.moveRowIn(gridData, columnIndex, rowId, insertionId, insertBeforeIndex)
    }

    private fun cardColumnIndex(gridData: GridData): Int? =
        if (columnId == 0L) null else gridData.mainSource.getColumnIndex(columnId)

    private class Averager : Accumulator {
        private val sum = Summator()
        private var count = 0

        override fun applyValue(value: CellValue): Boolean {
            if (value is CellValue.DoubleValue) {
                sum.sum(value.value)
                count++
            }
            return true
        }

        override fun result(): CellValue = CellValue.DoubleValue(if (count == 0) 0.0 else sum.result / count)
    }

    private class Extremum(private val better: (Double, Double) -> Boolean) : Accumulator {
        private var best: Double? = null

        override fun applyValue(value: CellValue): Boolean {
            if (value is CellValue.DoubleValue && best.let { it == null || better(value.value, it) }) {
                best = value.value
            }
            return true
        }

        override fun result(): CellValue = CellValue.DoubleValue(best ?: 0.0)
    }
}
