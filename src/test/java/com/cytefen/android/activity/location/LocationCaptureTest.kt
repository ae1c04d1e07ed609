/*
 * Runs location capture end to end against a stub server. setUp starts the server, points the app
 * at its port, signs in and opens a sheet. The test selects a cell and opens the location picker
 * from the cell toolbar. It taps Select, then polls the server's copy of the sheet until that cell
 * holds the coordinates and a map link. tearDown resets the app before it stops the server.
 */
package com.cytefen.android.activity.location

import android.Manifest
import android.view.View
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.gridStateMachine
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.serverSheet
import com.cytefen.android.activity.sheet.view.grid.GridController
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Through the signed-in app: a cell of "Project plan" gets a location from its toolbar. */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class LocationCaptureTest {
    private lateinit var server: StubServer
    private lateinit var grid: GridActivity

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        grid = openSheet(AppStart.signIn("casey.lane@example.test", "stub-Pass-2026"))
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    @Test
    fun thePickedLocationGoesIntoTheCellAsAMapLink() {
        // Both location permissions are granted before the picker opens, so the picker starts with
        // location access already held.
        shadowOf(grid.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val cells = grid.gridStateMachine
        cells.tapGridCell(1, 3)
        // The toolbar action is handed the current selection, so the test waits until the tap has
        // made that selection a single cell.
        assertTrue(AppStart.idleUntil { cells.selection.isCell })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.CELL_TOOLBAR_LOCATION, cells.selection)
        assertTrue(AppStart.idleUntil { grid.viewControllerSwitcher.activeController is LocationController })
        grid.findViewById<View>(R.id.select).performClick()
        // Google Play services (the map and the fused location) don't run here: the picker keeps
        // its starting location, which Select puts into the cell as a map link.
        var cell: JsonObject? = null
        // The cell is read back from the server on each idle pass, because the value may only
        // reach the server after later looper work.
        val linked = AppStart.idleUntil {
            cell = serverSheet(server.port(), 1001).getAsJsonArray("rows").map { it.asJsonObject }.first { it["id"].asLong == 12003L }
                .getAsJsonArray("cells").map { it.asJsonObject }.first { it["columnId"].asLong == 11001L }
            // The stored value keeps six decimals (37.132840), but the link's query drops trailing
            // zeros (37.13284). Both come from the same starting location.
            cell!!["objectValue"]?.asString == "37.132840 -95.785580" &&
                cell!!.getAsJsonObject("hyperlink")?.get("url")?.asString == "https://www.google.com/maps/search/?api=1&query=37.13284,-95.78558"
        }
        // The last cell fetched is the failure message, so a failure shows what the server held
        // instead.
        assertTrue("$cell", linked)
    }
}
