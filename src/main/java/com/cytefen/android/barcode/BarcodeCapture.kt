/*
 * startCapture prepares the capture view, checks the camera and the detector, then hands a
 * CameraSource to the view. From then on the PositionBiasedProcessor calls onBarcodeDetected and
 * onNothingDetected. The view calls the toggle, shutter and tracking-centre handlers. Detection
 * results are launched on lifecycleScope before they reach the view or the callback. useFlash and
 * useAutoCapture change through the toggles and are read on each detection.
 */
package com.cytefen.android.barcode

import android.content.pm.PackageManager
import android.graphics.PointF
import com.cytefen.android.barcode.ui.CameraCaptureView
import com.cytefen.android.barcode.ui.CameraSource
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One barcode scan on the callback's capture view: runs the camera into a barcode detector and
 * reports the barcode nearest the tracking centre. With auto-capture the first barcode found is
 * delivered at once; without it the shutter is enabled while a barcode is in view and a press
 * delivers it. Released captures report nothing more.
 */
class BarcodeCapture(
    private val lifecycleScope: CoroutineScope,
    private var useFlash: Boolean,
    private var useAutoCapture: Boolean,
    val callback: Callback
) : PositionBiasedProcessor.BarcodeDetectionHandler, CameraCaptureView.CameraEventHandler {

    interface Callback {
        val captureView: CameraCaptureView

        fun onSuccess(barcode: Barcode)

        fun onFailure(failure: Failure, failureParameter: Int?)

        fun onAutoCaptureEnabledChanged(isEnabled: Boolean)

        fun onFlashEnabledChanged(isEnabled: Boolean)

        enum class Failure {
            CAMERA_NOT_FOUND,
            MISSING_OCR_LIBS,
            MISSING_PLAY_SERVICES,
            SECURITY_EXCEPTION
        }
    }

    /**
     * Set by release and never cleared.
     */
    var isReleased = false
        private set

    /**
     * The barcode in view, which a shutter press delivers when auto-capture is off.
     */
    var currentBarcode: Barcode? = null

    /**
     * Receives this object as its handler; setBiasPoint moves the point the processor favours.
     */
    private val processor = PositionBiasedProcessor(this)
    private var cameraSource: CameraSource? = null

    fun startCapture() {
        val view = callback.captureView
        view.setFlashIcon(useFlash)
        view.setAutoCaptureSwitch(useAutoCapture)
        // The shutter starts disabled and is enabled only once a barcode is seen.
        view.setShutterEnabled(false)
        view.setListener(this)

        val context = view.context
        // Without any camera, nothing more is set up.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            callback.onFailure(Callback.Failure.CAMERA_NOT_FOUND, null)
            return
        }
        val detector = BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.ALL_FORMATS).build()
        // When Play services are unavailable, the availability status code is passed as the
        // failure parameter. Otherwise the detector's libraries are reported missing. The unused
        // detector is released in both cases.
        if (!detector.isOperational) {
            val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            if (status != ConnectionResult.SUCCESS) {
                callback.onFailure(Callback.Failure.MISSING_PLAY_SERVICES, status)
            } else {
                callback.onFailure(Callback.Failure.MISSING_OCR_LIBS, null)
            }
            detector.release()
            return
        }
        // The processor is set before the camera starts, so the first frames already have a
        // receiver.
        detector.setProcessor(processor)
        val source = CameraSource(detector, useFlash)
        // Stored before startCamera, so release also stops a source whose start failed.
        cameraSource = source
        try {
            view.startCamera(source)
        } catch (e: SecurityException) {
            callback.onFailure(Callback.Failure.SECURITY_EXCEPTION, null)
        }
    }

    fun release() {
        isReleased = true
        cameraSource?.release()
        cameraSource = null
    }

    override fun onBarcodeDetected(barcode: Barcode) {
        // Launched in lifecycleScope, so the work runs on that scope and is dropped once the scope
        // is cancelled.
        lifecycleScope.launch {
            if (useAutoCapture) {
                notifyBarcodeSuccess(barcode)
            } else {
                enableShutterForBarcode(barcode)
            }
        }
    }

    override fun onNothingDetected() {
        // With auto-capture on, the shutter is already disabled, so there is nothing to undo.
        if (!useAutoCapture) {
            lifecycleScope.launch { disableShutter() }
        }
    }

    override fun onCameraCreationFailed() {
        callback.onFailure(Callback.Failure.CAMERA_NOT_FOUND, null)
    }

    override fun onAutoCaptureToggled(newState: Boolean) {
        useAutoCapture = newState
        callback.onAutoCaptureEnabledChanged(newState)
        // Turning auto-capture on disables the shutter; turning it off leaves the shutter disabled
        // until the next detection.
        if (newState) {
            callback.captureView.setShutterEnabled(false)
        }
    }

    override fun onFlashToggled() {
        useFlash = !useFlash
        cameraSource?.setFlashEnabled(useFlash)
        callback.captureView.setFlashIcon(useFlash)
        callback.onFlashEnabledChanged(useFlash)
    }

    override fun onShutterPressed() {
        // A press with no barcode in view is ignored.
        val barcode = currentBarcode ?: return
        lifecycleScope.launch { notifyBarcodeSuccess(barcode) }
    }

    override fun onTrackingCenterChanged(center: PointF) {
        processor.setBiasPoint(center)
    }
}
