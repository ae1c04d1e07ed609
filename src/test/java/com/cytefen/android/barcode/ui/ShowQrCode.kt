package com.cytefen.android.barcode.ui

import android.hardware.Camera
import android.view.SurfaceView
import android.view.ViewGroup
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.Shadows.shadowOf

/**
 * Shows [code] as a QR code to the camera behind [preview] (a CameraSourcePreview whose surface
 * is there): Robolectric's camera hands the frame to the preview callback, as a device's does.
 */
fun showQrCode(preview: ViewGroup, code: String) {
    val surface = shadowOf(preview.getChildAt(0) as SurfaceView).fakeSurfaceHolder
    surface.callbacks.forEach { it.surfaceCreated(surface) }
    val source = preview.javaClass.getDeclaredField("m_cameraSource").apply { isAccessible = true }.get(preview)!!
    val camera = source.javaClass.getDeclaredField("m_camera").apply { isAccessible = true }.get(source) as Camera
    val size = camera.parameters.previewSize
    val qr = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height)
    val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
    for (y in 0 until size.height) for (x in 0 until size.width) {
        frame[y * size.width + x] = if (x < size.height && qr[x, y]) 0 else 255.toByte()
    }
    shadowOf(camera).invokePreviewCallback(frame)
}
