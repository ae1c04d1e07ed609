/*
 * Supplies the sheet data and lookups that conditions and predicates query while filtering. These
 * cover rows, column lookup by id, the value a filter sees at a cell, contact checks, source
 * settings and the project calendar.
 */
package com.cytefen.mobileshared.sheetengine.filtering

import com.cytefen.mobileshared.sheetengine.data.CellValue
import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.GridPoint
import com.cytefen.mobileshared.sheetengine.data.ProjectCalendar
import com.cytefen.mobileshared.sheetengine.data.Row

interface CalculationContext {
    fun getRow(index: Int): Row
    /**
     * A null result means no column has the id; ColumnCondition then lets every row pass.
     */
    fun findColumnById(id: Long): Int?
    fun getFilterValue(gridPoint: GridPoint): CellValue?
    fun isCurrentUser(value: Contact): Boolean
    fun getContactDisplayName(value: Contact): String
    fun dependenciesEnabled(sourceId: Long): Boolean
    val calendar: ProjectCalendar
}
