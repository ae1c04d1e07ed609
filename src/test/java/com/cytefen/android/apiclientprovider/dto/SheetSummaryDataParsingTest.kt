package com.cytefen.android.apiclientprovider.dto

import com.cytefen.android.apiclientprovider.newMoshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * A sheet's summary as the server sends it inside the sheet: the sheet response handler reads the
 * sheet into a map and writes the summary back to JSON, and the grid reads that with the app's
 * Moshi setup into SheetSummaryData (typed object values, an unknown object type skipped).
 */
class SheetSummaryDataParsingTest {
    private val moshi = newMoshi()
    private val adapter = moshi.adapter(SheetSummaryData.Summary::class.java)

    private val sheet = """
        {"id": 1001, "summary": {"fields": [
          {"id": 1, "index": 0, "title": "Owner", "type": "CONTACT_LIST", "locked": true,
           "objectValue": {"objectType": "CONTACT", "email": "casey.lane@example.test", "name": "Casey Lane"}},
          {"id": 2, "index": 1, "title": "Launch", "type": "DATE", "objectValue": {"objectType": "DATE", "value": 1765152000000}},
          {"id": 3, "index": 2, "title": "Budget", "type": "TEXT_NUMBER", "format": ",,,,,,,,,,,,,,,,", "objectValue": 1250.5,
           "hyperlink": {"url": "https://example.test/b", "sheetId": 1002}},
          {"id": 4, "index": 3, "title": "Phase", "type": "PICKLIST", "options": ["One", "Two"], "objectValue": "Two"},
          {"id": 5, "index": 4, "title": "Later", "type": "OTHER", "objectValue": {"objectType": "SOMETHING_NEW", "x": 1}}
        ]}}
    """.trimIndent()

    @Test
    fun aSummaryHandedOnFromTheSheetReadsIntoTypedFieldsAndWritesBack() {
        @Suppress("UNCHECKED_CAST")
        val map = moshi.adapter(Map::class.java).fromJson(sheet) as Map<String, Any?>
        val summary = adapter.fromJson(moshi.adapter(Any::class.java).toJson(map["summary"]))!!

        val (owner, launch, budget, phase, later) = summary.fields
        assertEquals(ContactObjectValue("Casey Lane", "casey.lane@example.test", null), owner.objectValue)
        assertEquals(true, owner.locked)
        assertEquals(1765152000000L, (launch.objectValue as DateObjectValue).value)
        assertEquals(NumericObjectValue(1250.5), budget.objectValue)
        assertEquals(1002L, budget.hyperlink!!.sheetId)
        assertNull(budget.hyperlink!!.reportId)
        assertEquals(StringObjectValue("Two"), phase.objectValue)
        assertEquals(listOf("One", "Two"), phase.options)
        assertEquals(emptyList<String>(), owner.options)
        assertNull(later.objectValue)
        assertEquals("Later", later.title)

        assertEquals(summary, adapter.fromJson(adapter.toJson(summary)))
    }
}
