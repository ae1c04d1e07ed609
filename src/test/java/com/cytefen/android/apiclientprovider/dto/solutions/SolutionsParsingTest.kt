/*
 * Hand-written JSON for each of the three response types is decoded with adapters from newMoshi
 * and compared with data class instances and nulls. The solution JSON leaves out collections, and
 * the folder JSON leaves out permissions and folders, to show that those keys read as null. The
 * last test drops sheets from a solution to show that this key is required.
 */
package com.cytefen.android.apiclientprovider.dto.solutions

import com.cytefen.android.apiclientprovider.newMoshi
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The solution, folder and collection responses that browsing a workspace reads
 * (solutions/{id}, solutions/folders/{id}, solutions/collections/{id}), with the app's Moshi
 * setup: required keys fail the read when absent, the optional ones stay null.
 */
class SolutionsParsingTest {

    private val moshi = newMoshi()

    @Test
    fun readsSolutionFolderAndCollection() {
        val solution = moshi.adapter(GetSolutionData::class.java).fromJson("""
            {"id": 7, "name": "Ops", "permalink": "https://w/w/7", "permissions": ["VIEW", "EDIT"],
             "folders": [{"id": 8, "name": "F", "permalink": "https://w/f/8"}],
             "sights": [{"id": 9, "name": "D", "permalink": "https://w/d/9"}],
             "reports": [{"id": 10, "name": "R", "permalink": "https://w/r/10"}],
             "sheets": [{"id": 11, "name": "S", "permalink": "https://w/s/11"}],
             "templates": [{"id": 12, "name": "T", "permalink": "https://w/t/12"}]}
        """.trimIndent())!!
        // The solution JSON has no collections key, so the field reads as null rather than as an
        // empty list.
        assertNull(solution.collections)
        assertEquals(listOf("VIEW", "EDIT"), solution.permissions)
        // Data class equality compares the parsed report field by field with one built through its
        // constructor.
        assertEquals(GetSolutionData.Report(10, "R", "https://w/r/10"), solution.reports.single())
        assertEquals(11L, solution.sheets.single().id)
        assertEquals("T", solution.templates.single().name)

        val folder = moshi.adapter(GetFolderData::class.java).fromJson(
            """{"id": 8, "name": "F", "sheets": [{"id": 11, "name": "S"}]}""")!!
        assertNull(folder.permissions)
        assertNull(folder.folders)
        // The sheet entry has no permalink, so the third constructor argument is null.
        assertEquals(GetFolderData.Resource(11, "S", null), folder.sheets!!.single())

        val collection = moshi.adapter(GetCollectionData::class.java).fromJson("""
            {"id": "c1", "name": "Launch", "permissions": [], "solutionDetails": {"id": 7, "name": "Ops"},
             "pages": [{"id": "p1", "name": "Tracker", "type": "SHEET", "maskedObjectId": 11}],
             "collections": [{"id": "c2", "name": "Sub"}]}
        """.trimIndent())!!
        assertEquals(7L, collection.solutionDetails.id)
        // The page JSON gives no value for the fourth parameter, so it is null, and maskedObjectId
        // 11 fills the fifth.
        assertEquals(GetCollectionData.Page("p1", "Tracker", "SHEET", null, 11), collection.pages.single())
        assertEquals("Sub", collection.collections.single().name)
    }

    @Test(expected = JsonDataException::class)
    fun solutionWithoutItsSheetsFailsToParse() {
        // Every other list key is present, some of them empty, so only the missing sheets can
        // raise the exception.
        moshi.adapter(GetSolutionData::class.java).fromJson(
            """{"id": 7, "name": "Ops", "permalink": "p", "permissions": [], "folders": [],
                "sights": [], "reports": [], "templates": []}""")
    }
}
