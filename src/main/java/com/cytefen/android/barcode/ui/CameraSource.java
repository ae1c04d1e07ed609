package com.cytefen.android.barcode.ui;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the back camera's preview into a detector: every preview frame (NV21) is handed to the
 * detector, whose processor gets what it found. The torch follows the flash setting.
 */
public final class CameraSource {
    @NonNull
    private final Detector<?> m_detector;
    private boolean m_flashEnabled;
    @Nullable
    private Camera m_camera;
    private int m_frameId;

    public CameraSource(@NonNull Detector<?> detector, boolean flashEnabled) {
        m_detector = detector;
        m_flashEnabled = flashEnabled;
    }

    /**
     * Opens the camera and starts its preview on the given surface. Throws SecurityException
     * without the camera permission, IOException when the preview can't be shown.
     */
    public void start(@NonNull SurfaceHolder holder) throws IOException {
        if (m_camera != null) {
            return;
        }
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("no back camera");
        }
        m_camera = camera;
        applyFlash();
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback((data, previewCamera) -> {
            Camera.Size size = previewCamera.getParameters().getPreviewSize();
            Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                    .setId(m_frameId++)
                    .setTimestampMillis(System.currentTimeMillis())
                    .build();
            m_detector.receiveFrame(frame);
        });
        camera.startPreview();
    }

    public void stop() {
        if (m_camera != null) {
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_camera.release();
            m_camera = null;
        }
    }

    /**
     * Stops the camera and releases the detector; the source can't be started again.
     */
    public void release() {
        stop();
        m_detector.release();
    }

    public void setFlashEnabled(boolean enabled) {
        m_flashEnabled = enabled;
        applyFlash();
    }

    private void applyFlash() {
        if (m_camera == null) {
            return;
        }
        Camera.Parameters parameters = m_camera.getParameters();
        String mode = m_flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            m_camera.setParameters(parameters);
        }
    }
}
