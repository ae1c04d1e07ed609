/*
 * Drives the grid of the signed-in app. setUp signs in and opens the sheet, then each test selects
 * cell (1, 3) through the grid state machine and runs the barcode toolbar action on the active
 * GridController. One test grants the camera and waits for the preview's SurfaceView. It then
 * shows a QR code to the preview and polls the server's sheet until the column holds the value.
 * The other test refuses the permission request, then checks that the preview is gone and the
 * requested orientation is unchanged.
 */
package com.cytefen.android.activity.barcode

import android.Manifest
import android.content.pm.PackageManager
import android.view.SurfaceView
import android.view.ViewGroup
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.columnOf
import com.cytefen.android.activity.sheet.gridStateMachine
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.serverSheet
import com.cytefen.android.activity.sheet.view.grid.GridController
import com.cytefen.android.barcode.ui.showQrCode
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Through the signed-in app: the cell toolbar's barcode scanner fills the selected cell, which is saved to the server's row. */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class BarcodeCaptureControllerTest {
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
    fun aScannedCodeGoesIntoTheCell() {
        // Both the permission and the camera feature are in place before the action, so the
        // scanner can start without asking.
        shadowOf(grid.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(grid.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val cells = grid.gridStateMachine
        cells.tapGridCell(1, 3)
        // The toolbar action is given the current selection, so the test waits until the tap has
        // become a cell selection.
        assertTrue(AppStart.idleUntil { cells.selection.isCell })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.CELL_TOOLBAR_BARCODE, cells.selection)
        // A SurfaceView as the preview's first child marks that the camera preview is up and can
        // receive the shown code.
        assertTrue(AppStart.idleUntil { grid.findViewById<ViewGroup>(R.id.camera_preview)?.getChildAt(0) is SurfaceView })
        showQrCode(grid.findViewById(R.id.camera_preview), "SN-2077")
        // From a selected cell the scanned value is saved at once.
        assertTrue(AppStart.idleUntil { columnOf(serverSheet(server.port(), 1001), 11001)[2] == "SN-2077" })
    }

    /** Camera access refused: the scan closes, and the sheet turns as it did before (not held in landscape). */
    @Test
    fun aRefusedCameraLeavesTheSheetAsItWas() {
        val cells = grid.gridStateMachine
        cells.tapGridCell(1, 3)
        assertTrue(AppStart.idleUntil { cells.selection.isCell })
        // Read before the scan starts, so any orientation the scan requests and fails to undo
        // shows as a difference below.
        val orientation = grid.requestedOrientation
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(ActionItem.CELL_TOOLBAR_BARCODE, cells.selection)
        // This test grants no camera permission, so the action must ask for it. The test then
        // answers that recorded request.
        assertTrue(AppStart.idleUntil { shadowOf(grid).lastRequestedPermission != null })
        val asked = shadowOf(grid).lastRequestedPermission
        // Replying with the request's own code and permissions lets the grid match the answer to
        // the scan's request. PERMISSION_DENIED plays the user's refusal.
        grid.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A null lookup means the preview has been removed from the layout, so the scan has
        // closed.
        assertTrue(AppStart.idleUntil { grid.findViewById<ViewGroup>(R.id.camera_preview) == null })
        assertEquals(orientation, grid.requestedOrientation)
    }
}
