/*
 * Row callback that, for each row passed in, steps a shared cell location one row down the column,
 * looks up that cell's lane and has the lane unlink the passed row's ID. The location, cell and
 * lane index are held in shared refs, so the caller sees the values from the last call. It always
 * returns true.
 */
package com.cytefen.mobileshared.sheetengine.data.cards

import com.cytefen.mobileshared.sheetengine.data.Cell
import com.cytefen.mobileshared.sheetengine.data.GridData
import com.cytefen.mobileshared.sheetengine.data.GridPoint
import com.cytefen.mobileshared.sheetengine.data.Row

import kotlin.jvm.internal.Ref

internal class BeforeDeleteRowCallback(
    val cardCellLocation: Ref.ObjectRef<GridPoint>,
    val columnIndex: Int,
    val cell: Ref.ObjectRef<Cell>,
    val gridData: GridData,
    val laneIndex: Ref.IntRef,
    val cards: Cards
) : (Row) -> Boolean {
    override fun invoke(it: Row): Boolean {
        cardCellLocation.element = GridPoint(cardCellLocation.element.row + 1, columnIndex)
        cell.element = gridData.getCell(cardCellLocation.element)
        laneIndex.element = cards.laneIndexForCell(cell.element)
        cards.cardLanes[laneIndex.element].beforeDeleteRow(gridData, cardCellLocation.element.column, it.id)

        return true
    }
}
