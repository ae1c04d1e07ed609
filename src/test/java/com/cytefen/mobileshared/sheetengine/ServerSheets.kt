/*
 * Provides a fixed sheet as the server's JSON map gives it, plus load, which builds a Sheet from
 * such a map through SheetBuilder. The other sheet-engine tests share its ids and its two rows:
 * Design (row number 1, cost 5) and Build (row number 2, cost 40).
 */
package com.cytefen.mobileshared.sheetengine

import com.cytefen.mobileshared.sheetengine.data.Contact
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.data.SheetType

/** A sheet as the server's sheet response gives it (numbers as the JSON reader gives them: Double). */
internal object ServerSheets {
    /**
     * The ids are Longs here but go into the map as Doubles.
     */
    const val SHEET_ID = 100L
    const val TASK_COLUMN = 11L
    const val COST_COLUMN = 12L
    const val DESIGN_ROW = 21L
    const val BUILD_ROW = 22L

    /**
     * A null costColumnFormat leaves the cost column's format entry null.
     */
    fun response(costColumnFormat: String? = null): Map<String, Any?> = mapOf(
        "id" to SHEET_ID.toDouble(),
        "accessLevel" to "OWNER",
        "columns" to listOf(
            mapOf("id" to TASK_COLUMN.toDouble(), "title" to "Task", "type" to "TEXT_NUMBER", "primary" to true, "index" to 0.0),
            mapOf("id" to COST_COLUMN.toDouble(), "title" to "Cost", "type" to "TEXT_NUMBER", "index" to 1.0, "format" to costColumnFormat),
        ),
        "rows" to listOf(
            row(DESIGN_ROW, 1, "Design", 5.0),
            row(BUILD_ROW, 2, "Build", 40.0),
        ),
    )

    /**
     * A null cost drops the cost cell through listOfNotNull, leaving that cell blank.
     */
    private fun row(id: Long, number: Int, task: String, cost: Double?) = mapOf(
        "id" to id.toDouble(),
        "rowNumber" to number.toDouble(),
        "cells" to listOfNotNull(
            mapOf("columnId" to TASK_COLUMN.toDouble(), "objectValue" to task),
            cost?.let { mapOf("columnId" to COST_COLUMN.toDouble(), "objectValue" to it) },
        ),
    )

    /** Builds the sheet the way the app's sheet response handler does: start, setSheetMap, commit. */
    fun load(response: Map<String, Any?> = response()): Sheet {
        val sheet = Sheet(SHEET_ID, SheetType.SHEET, listOf(Contact("me@example.com", "Me")))
        SheetBuilder(sheet).apply {
            start()
            setSheetMap(response)
            commit()
        }
        return sheet
    }
}
