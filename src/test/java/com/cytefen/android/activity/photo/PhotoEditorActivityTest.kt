package com.cytefen.android.activity.photo

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import java.io.File
import java.time.Duration
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.TransformImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * An 80x60 photo opened in the editor, its crop frame's corner dragged to the middle: done and
 * saved, the editor hands back the cropped copy (a quarter of the photo) from the app's storage.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorActivityTest {
    private lateinit var server: StubServer
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** Lets the main looper's clock run (the photo loads and crops on background tasks) until [condition] holds. */
    private fun within(condition: () -> Boolean) = AppStart.idleUntil(clock = Duration.ofMillis(50), condition = condition)

    private fun View.touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun aCroppedPhotoIsHandedBack() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val photo = File(app.cacheDir, "wall.png")
        photo.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, PhotoEditorActivity.getStartIntent(app, Uri.fromFile(photo))).setup().visible().get()
        editor.findViewById<View>(R.id.cropMode)!!.performClick()
        val overlay = editor.findViewById<OverlayView>(R.id.croppingOverlay)!!
        assertTrue(within { overlay.visibility == View.VISIBLE && overlay.cropViewRect.width() > 0 })
        val rect = RectF(overlay.cropViewRect)
        // The crop frame's top left corner dragged to the middle.
        overlay.touch(MotionEvent.ACTION_DOWN, rect.left + 1, rect.top + 1)
        overlay.touch(MotionEvent.ACTION_MOVE, rect.centerX(), rect.top + 1)
        overlay.touch(MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY())
        overlay.touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY())
        // Done crops (the editor reloads the cropped copy and shows its preview), then Save hands it back.
        shadowOf(editor).clickMenuItem(R.id.menu_done)
        val image = editor.findViewById<TransformImageView>(R.id.cropImageView)!!
        assertTrue(within { image.imageInputPath != photo.path && editor.findViewById<View>(R.id.previewOverlay)!!.visibility == View.VISIBLE })
        shadowOf(editor).clickMenuItem(R.id.menu_save)

        assertTrue(within { editor.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val saved = shadowOf(editor).resultIntent.getParcelableExtra<Uri>("file")!!
        val bitmap = BitmapFactory.decodeFile(saved.path)
        assertEquals(listOf(40, 30), listOf(bitmap.width, bitmap.height))
    }

    /** Downloads while the camera is allowed ask for nothing, so once it is taken back a download still asks for it. */
    @Test
    fun downloadsWithTheCameraAllowedLeaveItToBeAskedForOnceTakenBack() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val photo = File(app.cacheDir, "wall.png")
        photo.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, PhotoEditorActivity.getStartIntent(app, Uri.fromFile(photo))).setup().visible().get()
        val download = editor.findViewById<View>(R.id.saveImage)!!
        assertTrue(within { download.isShown })
        repeat(2) {
            download.performClick()
            assertTrue(within { ShadowToast.shownToastCount() == it + 1 })
        }
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        download.performClick()
        assertTrue(within { shadowOf(editor).lastRequestedPermission != null })
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(editor).lastRequestedPermission.requestedPermissions.toList())
    }
}
