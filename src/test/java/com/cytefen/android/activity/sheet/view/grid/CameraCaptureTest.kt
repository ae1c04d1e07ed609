package com.cytefen.android.activity.sheet.view.grid

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.photo.PhotoEditorActivity
import com.cytefen.android.activity.sheet.ActionItem
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.sheet.gridStateMachine
import com.cytefen.android.content.CameraFileProvider
import com.cytefen.android.activity.sheet.openSheet
import com.cytefen.android.activity.sheet.serverSheet
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Through the signed-in app: a photo from the cell toolbar's camera, or a picked image, goes
 * through the photo editor and is uploaded as the cell's image (SetCellImageCall), read back from
 * the server's row of "Project plan".
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class CameraCaptureTest {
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

    private fun jpeg(width: Int, height: Int, out: java.io.OutputStream) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, out)

    /** The next activity started for a result that [matches], skipping others. */
    private fun started(matches: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        assertTrue(AppStart.idleUntil {
            found = shadowOf(grid).nextStartedActivityForResult?.intent?.takeIf(matches)
            found != null
        })
        return found!!
    }

    /** Taps [action] in the toolbar of the cell "Draft budget" (row 12003, column 11001). */
    private fun tapInCellToolbar(action: ActionItem) {
        val cells = grid.gridStateMachine
        cells.tapGridCell(1, 3)
        assertTrue(AppStart.idleUntil { cells.selection.isCell })
        (grid.viewControllerSwitcher.activeController as GridController).onToolbarAction(action, cells.selection)
    }

    /** The photo editor that the grid starts next. */
    private fun editor() = started { it.component?.className == PhotoEditorActivity::class.java.name }

    /** Whether the server's cell of row 12003, column 11001 comes to hold an image of [width] by [height]. */
    private fun serverHasImage(width: Int, height: Int) = AppStart.idleUntil {
        serverSheet(server.port(), 1001).getAsJsonArray("rows").map { it.asJsonObject }.first { it["id"].asLong == 12003L }
            .getAsJsonArray("cells").map { it.asJsonObject }.first { it["columnId"].asLong == 11001L }
            .get("formula")?.asString?.let { it.startsWith("=SYS_CELLIMAGE(") && it.contains(",$height,$width,") } == true
    }

    @Test
    fun aPhotoFromTheCameraIsEditedAndBecomesTheCellsImage() {
        shadowOf(grid.application).grantPermissions(Manifest.permission.CAMERA)
        tapInCellToolbar(ActionItem.CELL_TOOLBAR_CAMERA)

        // The camera app writes its photo to the file that CameraFileProvider hands it.
        val camera = started { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        grid.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { jpeg(40, 30, it) }
        shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, Intent())

        // The editor saves its edit (the photo cropped to 20 by 10) to a file of its own and returns it.
        val edited = File(grid.filesDir, "edited.jpg")
        edited.outputStream().use { jpeg(20, 10, it) }
        shadowOf(grid).receiveResult(editor(), Activity.RESULT_OK, Intent().putExtra("file", Uri.fromFile(edited)))
        assertTrue(serverHasImage(20, 10))
    }

    @Test
    fun aPickedImageLeftUneditedBecomesTheCellsImage() {
        tapInCellToolbar(ActionItem.CELL_TOOLBAR_IMAGE_PICKER)

        // The picker answers with a content URI: a photo the app's camera saved earlier.
        val picked = CameraFileProvider.getUriForNewFile()
        grid.contentResolver.openOutputStream(picked)!!.use { jpeg(40, 30, it) }
        shadowOf(grid).receiveResult(started { it.action == Intent.ACTION_CHOOSER }, Activity.RESULT_OK, Intent().setData(picked))
        // Leaving the editor without saving keeps the picked image.
        shadowOf(grid).receiveResult(editor(), Activity.RESULT_CANCELED, null)
        assertTrue(serverHasImage(40, 30))
    }
}
