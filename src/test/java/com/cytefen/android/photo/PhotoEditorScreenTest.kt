package com.cytefen.android.photo

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.photo.PhotoEditorActivity
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.getImageVisibleRect
import java.io.File
import java.time.Duration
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
 * The photo editor at the start's size: in each mode the picture lies under that mode's
 * overlay, and the mode's toolbar lies inside the window; its buttons, tapped on screen, save the
 * picture to the device (preview), rotate it and undo and redo the crop (crop), and draw in the
 * picked pen colour, undo and redo the stroke (markup).
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorScreenTest {
    private lateinit var server: StubServer
    private lateinit var editor: Activity
    private lateinit var photo: File
    private val app: Cytefen get() = ApplicationProvider.getApplicationContext()
    private val picture get() = editor.findViewById<GestureCropImageView>(R.id.cropImageView)!!

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A 400 by 300 orange photo, opened in the editor once it shows.
        photo = File(app.cacheDir, "wall.png")
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(ORANGE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, PhotoEditorActivity.getStartIntent(app, Uri.fromFile(photo))).setup().visible().get()
        assertTrue(within { picture.drawable != null && shown(R.id.previewOverlay) })
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /** Lets the main looper's clock run (the photo loads and crops on background tasks) until [condition] holds. */
    private fun within(condition: () -> Boolean) = AppStart.idleUntil(clock = Duration.ofMillis(50), condition = condition)

    private fun shown(id: Int) = editor.findViewById<View>(id)!!.isShown

    /** The overlay [overlay] lies on the picture, and each of [controls] shows inside the window. */
    private fun assertScreen(overlay: Int, vararg controls: Int) {
        assertTrue(within { shown(overlay) && controls.all { shown(it) } })
        assertEquals(AppStart.placeInWindow(picture), AppStart.placeInWindow(editor.findViewById(overlay)))
        for (control in controls) {
            assertTrue(editor.resources.getResourceEntryName(control), AppStart.insideWindow(editor.findViewById(control)))
        }
    }

    /** A finger's [points] in [view], through the window, so it lands on what lies on top there. */
    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val (left, top) = AppStart.placeInWindow(view).let { it.left to it.top }
        val start = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            editor.window.decorView.dispatchTouchEvent(MotionEvent.obtain(start, start + 50L * i, action, left + x, top + y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(id: Int) = editor.findViewById<View>(id)!!.let { touch(it, it.width / 2f to it.height / 2f, it.width / 2f to it.height / 2f) }

    /** The colour that the window shows at the middle of the picture. */
    private fun middleOfThePicture(): Int {
        val window = editor.window.decorView
        val screen = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(screen))
        val place = AppStart.placeInWindow(picture)
        return screen.getPixel(place.centerX(), place.centerY())
    }

    @Test
    fun previewShowsThePictureAndSaveStoresItOnTheDevice() {
        assertScreen(R.id.previewOverlay, R.id.cropMode, R.id.markupMode, R.id.undoCrop, R.id.redoCrop, R.id.saveImage)
        assertEquals(ORANGE, middleOfThePicture())

        tap(R.id.saveImage)
        assertTrue(within { ShadowToast.getTextOfLatestToast() == app.getString(R.string.image_saved_to_device) })
    }

    @Test
    fun cropRotatesThePictureAndPreviewUndoesAndRedoesIt() {
        tap(R.id.cropMode)
        assertScreen(R.id.croppingOverlay, R.id.rotateImage)

        tap(R.id.rotateImage)
        assertEquals(90f, picture.currentAngle, 0.1f)
        // The 400 by 300 picture stands on its side.
        assertTrue(picture.getImageVisibleRect().let { it.height() > it.width() })
        // Done keeps the edit as the picture's next version, which the preview then shows.
        shadowOf(editor).clickMenuItem(R.id.menu_done)
        assertTrue(within { picture.imageInputPath != photo.path && shown(R.id.previewOverlay) })
        val rotated = picture.imageInputPath

        tap(R.id.undoCrop)
        assertTrue(within { picture.imageInputPath == photo.path })
        tap(R.id.redoCrop)
        assertTrue(within { picture.imageInputPath == rotated })
    }

    @Test
    fun markupDrawsInThePickedPenColourAndUndoesAndRedoesTheStroke() {
        tap(R.id.markupMode)
        assertScreen(R.id.markupOverlay, R.id.penColor0, R.id.penColor1, R.id.penColor2, R.id.penColor3, R.id.undoMarkup, R.id.redoMarkup)
        tap(R.id.penColor2)
        assertTrue(editor.findViewById<RadioButton>(R.id.penColor2).isChecked)

        // A stroke across the middle of the picture shows in green.
        val overlay = editor.findViewById<View>(R.id.markupOverlay)
        val (x, y) = overlay.width / 2f to overlay.height / 2f
        touch(overlay, x - 60 to y, x - 20 to y, x + 20 to y, x + 60 to y)
        assertTrue(within { middleOfThePicture() == app.getColor(R.color.lodestar_green) })

        tap(R.id.undoMarkup)
        assertTrue(within { middleOfThePicture() == ORANGE })
        tap(R.id.redoMarkup)
        assertTrue(within { middleOfThePicture() == app.getColor(R.color.lodestar_green) })
    }

    private companion object {
        val ORANGE = Color.rgb(200, 120, 40)
    }
}
