package com.cytefen.android.model.filter

import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.mobileshared.sheetengine.ServerSheets
import com.cytefen.mobileshared.sheetengine.data.Sheet
import com.cytefen.mobileshared.sheetengine.filtering.Filter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test

/**
 * A saved filter of the sheet response ("filters", as SheetGrid reads each entry) is
 * parsed by KMMSheetFilterParser and applied to the Kotlin engine's sheet the way
 * KMMSheetEngineWrapper applies it (evalFilter with the sheet's write lock).
 */
class SavedFilterTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun metrics() {
            MetricsReporter.createInstance(false)
        }
    }

    private fun savedFilter(operator: String, version: Double, vararg criteria: Map<String, Any?>) = mapOf(
        "id" to 7.0,
        "name" to "Expensive",
        "version" to version,
        "filterType" to "SHARED",
        "query" to mapOf("operator" to operator, "includeParent" to false, "criteria" to criteria.toList()),
    )

    private fun hiddenRows(sheet: Sheet, filter: KMMSheetFilter): List<Int> {
        val update = sheet.sheetLock.lockForUpdate()
        val write = update.upgradeToWrite()
        try {
            sheet.evalFilter(filter.sheetEngineFilter as Filter, write)
        } finally {
            write.close()
            update.close()
        }
        return (0 until sheet.height).filter { sheet.getRowAtIndex(it).isHiddenByFilter }
    }

    @Test
    fun savedFilterFromTheSheetResponseHidesTheRowsItRejects() {
        val sheet = ServerSheets.load()
        val json = savedFilter(
            "AND", 2.0,
            mapOf("columnId" to ServerSheets.COST_COLUMN.toDouble(), "operator" to "GREATER_THAN", "values" to listOf(10.0)),
        )

        val filter = KMMSheetFilterParser().parse(json)!!

        assertEquals(7L, filter.id)
        assertEquals(true, filter.isShared)
        assertEquals(KMMColumnFilterCriterion.Operator.GREATER_THAN, (filter.criteria.single() as KMMColumnFilterCriterion).operator)
        // Design costs 5, Build 40: only Build stays.
        assertEquals(listOf(0), hiddenRows(sheet, filter))
    }

    @Test
    fun hasNoneOfHidesTheRowsHoldingAnyListedValue() {
        val tags = 13.0
        val base = ServerSheets.response()
        @Suppress("UNCHECKED_CAST")
        val response = base + mapOf(
            "columns" to base["columns"] as List<Any?> + mapOf("id" to tags, "title" to "Tags", "type" to "MULTI_PICKLIST", "index" to 2.0),
            // Design is tagged "a", Build "c".
            "rows" to (base["rows"] as List<Map<String, Any?>>).zip(listOf("a", "c")) { row, tag ->
                row + ("cells" to row["cells"] as List<Any?> + mapOf("columnId" to tags, "objectValue" to mapOf("objectType" to "MULTI_PICKLIST", "values" to listOf(tag))))
            },
        )
        val json = savedFilter("AND", 2.0, mapOf("columnId" to tags, "operator" to "HAS_NONE_OF", "values" to listOf("a", "b")))

        // Design holds "a", so only Build, holding neither "a" nor "b", stays.
        assertEquals(listOf(0), hiddenRows(ServerSheets.load(response), KMMSheetFilterParser().parse(json)!!))
    }

    @Test
    fun currentUserFilterHidesTheRowsWithABlankOwner() {
        val owner = 14.0
        val base = ServerSheets.response()
        @Suppress("UNCHECKED_CAST")
        val rows = base["rows"] as List<Map<String, Any?>>
        val response = base + mapOf(
            "columns" to base["columns"] as List<Any?> + mapOf("id" to owner, "title" to "Owner", "type" to "CONTACT_LIST", "index" to 2.0),
            // Design is owned by the user who is signed in; Build has no owner.
            "rows" to listOf(
                rows[0] + ("cells" to rows[0]["cells"] as List<Any?> + mapOf("columnId" to owner, "objectValue" to mapOf("objectType" to "CONTACT", "email" to "me@example.com", "name" to "Me"))),
                rows[1],
            ),
        )
        val json = savedFilter("AND", 2.0, mapOf("columnId" to owner, "operator" to "IS_CURRENT_USER"))

        assertEquals(listOf(1), hiddenRows(ServerSheets.load(response), KMMSheetFilterParser().parse(json)!!))
    }

    @Test
    fun filtersTheAppCannotReadAreLeftOut() {
        val parser = KMMSheetFilterParser()
        val criterion = mapOf("columnId" to ServerSheets.COST_COLUMN.toDouble(), "operator" to "GREATER_THAN", "values" to listOf(10.0))

        // a newer filter version, a conjunction other than AND/OR, an unknown operator, a wrong
        // number of values, and no criteria at all
        assertNull(parser.parse(savedFilter("AND", 3.0, criterion)))
        assertNull(parser.parse(savedFilter("XOR", 2.0, criterion)))
        assertNull(parser.parse(savedFilter("AND", 2.0, criterion + ("operator" to "SOUNDS_LIKE"))))
        assertNull(parser.parse(savedFilter("AND", 2.0, criterion + ("values" to listOf(10.0, 20.0)))))
        assertNull(parser.parse(savedFilter("AND", 2.0)))
    }
}
