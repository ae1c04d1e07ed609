/*
 * Drives BarcodeCapture under Robolectric with a real CameraCaptureView and a callback that
 * records each delivered string and each failure. Each test first grants or withholds the camera
 * feature and starts capture. It then feeds a detection, either straight into onBarcodeDetected or
 * as a drawn QR frame pushed through the camera preview. Before asserting, it idles the main
 * looper so that work the capture posted on its Main scope has run. JUnit builds a fresh instance
 * per test, so both recording lists start empty.
 */
package com.cytefen.android.barcode

import android.app.Application
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.R
import com.cytefen.android.barcode.BarcodeCapture.Callback.Failure
import com.cytefen.android.barcode.ui.CameraCaptureView
import com.google.android.gms.vision.barcode.Barcode
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarcodeCaptureTest {
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_Cytefen)
    private val view = CameraCaptureView(context)
    /**
     * Strings passed to onSuccess, in order; assertions compare the whole list, so a duplicate or
     * late delivery shows up as an extra entry.
     */
    private val delivered = mutableListOf<String>()
    private val failures = mutableListOf<Failure>()
    private val capture = BarcodeCapture(CoroutineScope(Dispatchers.Main), useFlash = false, useAutoCapture = true,
        callback = object : BarcodeCapture.Callback {
            override val captureView = view
            override fun onSuccess(barcode: Barcode) { delivered += barcode.getStringValue() }
            override fun onFailure(failure: Failure, failureParameter: Int?) { failures += failure }
            override fun onAutoCaptureEnabledChanged(isEnabled: Boolean) {}
            override fun onFlashEnabledChanged(isEnabled: Boolean) {}
        })

    /**
     * Wraps the value in a QR_CODE Barcode with no corner points, then idles the main looper so
     * any delivery the capture scheduled on Dispatchers.Main has run when this returns.
     */
    private fun detect(value: String) {
        capture.onBarcodeDetected(Barcode(Barcode.QR_CODE, value, arrayOf()))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startWithCamera() {
        // Without this feature startCapture reports CAMERA_NOT_FOUND instead of starting, as
        // deviceWithoutCameraFails shows.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        capture.startCapture()
    }

    @Test
    fun autoCaptureDeliversTheScannedValueUntilReleased() {
        startWithCamera()
        detect("00123")
        // Auto-capture delivers on detection alone; the expected text for "00123" gains a leading
        // apostrophe, while "ABC-42" in the manual test comes through unchanged.
        assertEquals(listOf("'00123"), delivered)
        // After release a later detection delivers nothing, so the list still holds only the first
        // value.
        capture.release()
        detect("https://example.test")
        assertEquals(listOf("'00123"), delivered)
        assertTrue(failures.isEmpty())
    }

    @Test
    fun manualCaptureWaitsForTheShutter() {
        startWithCamera()
        // Unchecking the auto-capture switch makes a detection only enable the shutter; delivery
        // waits for its click.
        view.findViewById<SwitchCompat>(R.id.auto_capture).isChecked = false
        val shutter = view.findViewById<ImageView>(R.id.shutter)
        detect("ABC-42")
        assertTrue(shutter.isEnabled)
        assertTrue(delivered.isEmpty())
        shutter.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ABC-42"), delivered)

        // With nothing detected the shutter is disabled again, so it is not left enabled for the
        // last code.
        capture.onNothingDetected()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shutter.isEnabled)
    }

    @Test
    fun deviceWithoutCameraFails() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        capture.startCapture()
        assertEquals(listOf(Failure.CAMERA_NOT_FOUND), failures)
    }

    @Test
    fun aCodeInTheCameraPreviewIsScannedThroughTheDetector() {
        startWithCamera()
        val preview = view.findViewById<ViewGroup>(R.id.camera_preview)
        // The preview's first child is its SurfaceView; announcing surfaceCreated on Robolectric's
        // fake holder lets the preview start its camera source.
        val surface = shadowOf(preview.getChildAt(0) as SurfaceView).fakeSurfaceHolder
        surface.callbacks.forEach { it.surfaceCreated(surface) }
        // The private camera source and its Camera are read by reflection, to learn the preview
        // size and to push a frame through that camera.
        val source = preview.javaClass.getDeclaredField("m_cameraSource").apply { isAccessible = true }.get(preview)!!
        val camera = source.javaClass.getDeclaredField("m_camera").apply { isAccessible = true }.get(source) as Camera
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode("https://example.test/row/9", BarcodeFormat.QR_CODE, size.height, size.height)
        // A 4:2:0 frame: the first width*height bytes are luminance and the remaining half, filled
        // with 128, is neutral chroma; a 640x480 preview, for example, gives 460800 bytes.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        // The QR square, height pixels on a side, fills the leftmost columns as black 0 or white
        // 255; every pixel to its right stays white.
        for (y in 0 until size.height) for (x in 0 until size.width) {
            val dark = x < size.height && code[x, y]
            frame[y * size.width + x] = if (dark) 0 else 255.toByte()
        }
        // Hands the frame to the preview callback as the camera would, so it reaches the barcode
        // detector.
        shadowOf(camera).invokePreviewCallback(frame)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("https://example.test/row/9"), delivered)
    }
}
