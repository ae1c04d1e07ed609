package com.cytefen.android.repositories.home

import com.cytefen.android.apiclientprovider.newMoshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A home listing as the server sends it, read and written with the app's Moshi setup through the
 * checked-in HomeData adapters: a workspace with every key takes the workspace adapter's direct
 * constructor, one with keys missing takes its defaults constructor.
 */
class HomeDataParsingTest {

    private val adapter = newMoshi().adapter(HomeData::class.java)

    private val listing = """
        {
          "notifications": {"unseenNotificationCount": 2},
          "sheets": [{"id": 10, "name": "Budget", "accessLevel": "OWNER", "favorite": true, "permalink": "https://w/s/10"}],
          "workspaces": [
            {"accessLevel": "ADMIN", "favorite": false, "id": 1, "name": "Team", "permalink": "https://w/w/1",
             "folders": [{"id": 2, "name": "Plans", "sheets": [{"id": 11, "name": "Roadmap", "readOnly": true}]}],
             "reports": [{"id": 20, "name": "Weekly"}], "sheets": [], "sights": [{"id": 30, "name": "Board"}],
             "templates": [{"id": 40, "name": "Tpl"}]},
            {"id": 5, "name": "Partial", "unknownKey": [1, 2]}
          ]
        }
    """.trimIndent()

    @Test
    fun readsAHomeListingWithFullAndPartialWorkspaces() {
        val home = adapter.fromJson(listing)!!

        assertEquals(2, home.notifications?.unseenNotificationCount)
        val sheet = home.sheets!!.single()!!
        assertEquals("Budget", sheet.name)
        assertEquals(true, sheet.favorite)
        assertFalse(sheet.readOnly)

        val full = home.workspaces!![0]!!
        assertEquals(1L, full.id)
        assertEquals("ADMIN", full.accessLevel)
        assertEquals(false, full.favorite)
        val folderSheet = full.folders!!.single()!!.sheets!!.single()!!
        assertEquals("Roadmap", folderSheet.name)
        assertTrue(folderSheet.readOnly)
        assertEquals("Weekly", full.reports!!.single()!!.name)
        assertTrue(full.sheets!!.isEmpty())
        assertEquals(30L, full.sights!!.single()!!.id)
        assertEquals("Tpl", full.templates!!.single()!!.name)

        // Keys left out keep their defaults, and unknown keys are skipped.
        val partial = home.workspaces[1]!!
        assertEquals(HomeData.Workspace(id = 5, name = "Partial"), partial)
        assertNull(partial.folders)
        assertNull(home.templates)
    }

    @Test
    fun writesWhatItReadsBack() {
        val home = adapter.fromJson(listing)!!

        assertEquals(home, adapter.fromJson(adapter.toJson(home)))
    }
}
