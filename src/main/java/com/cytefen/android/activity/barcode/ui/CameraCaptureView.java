/*
 * Inflates the camera capture layout and forwards events from it to one CameraEventHandler: camera
 * creation failure, auto-capture toggles, flash and shutter taps, and tracking-centre changes. The
 * owner must call setListener before any of these events fire, because each callback checks the
 * listener with Assume. The setters let the owner reflect state back into the UI. startCamera
 * hands the camera to the preview and requires the camera permission.
 */
package com.cytefen.android.activity.barcode.ui;

import android.Manifest;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.RequiresPermission;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

public final class CameraCaptureView extends ConstraintLayout {
    private final CameraSourcePreview m_cameraPreview;
    private final Switch m_autoCapture;
    private final ImageView m_flash;
    private final ImageView m_shutter;

    private CameraEventHandler m_listener;

    public CameraCaptureView(Context context) {
        this(context, null, 0);
    }

    public CameraCaptureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view makes the layout's views its children, so the findViewById calls
        // below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_camera_capture, this, true);

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        m_cameraPreview = findViewById(R.id.camera_preview);
        m_autoCapture = findViewById(R.id.auto_capture_switch);
        m_flash = findViewById(R.id.iv_flash);
        m_shutter = findViewById(R.id.iv_shutter_release);
        // The shutter starts disabled and dimmed to alpha 80, the same state as
        // setShutterEnabled(false), until the owner enables it.
        m_shutter.setEnabled(false);
        m_shutter.setImageAlpha(80);

        m_cameraPreview.setListener(() -> {
                    Assume.notNull(m_listener);
                    m_listener.onCameraCreationFailed();
                }
        );

        // setAutoCaptureSwitch uses setChecked, which calls this listener when the state changes,
        // so a programmatic change is also reported as a toggle.
        m_autoCapture.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    Assume.notNull(m_listener);
                    m_listener.onAutoCaptureToggled(isChecked);
                }
        );

        m_flash.setOnClickListener(v -> {
                    Assume.notNull(m_listener);
                    m_listener.onFlashToggled();
                }
        );

        m_shutter.setOnClickListener(v -> {
                    Assume.notNull(m_listener);
                    m_listener.onShutterPressed();
                }
        );

        TrackingOverlay tracker = findViewById(R.id.tracker_view);
        // Each centre change in the tracking overlay is passed straight to the listener as a
        // PointF.
        tracker.setOnCenterChangedListener(pt -> {
                    Assume.notNull(m_listener);
                    m_listener.onTrackingCenterChanged(pt);
                }
        );
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    public void startCamera(CameraSource camera) throws SecurityException
    {
        m_cameraPreview.start(camera);
    }

    public void setFlashIcon(boolean flashOn)
    {
        // The icon only shows the flash state; the flash itself is changed by the handler's
        // onFlashToggled.
        if (flashOn) {
            m_flash.setImageResource(R.drawable.vd_flash_white_on);
        }
        else {
            m_flash.setImageResource(R.drawable.vd_flash_white_off);
        }
    }

    public void setAutoCaptureSwitch(boolean isEnabled)
    {
        m_autoCapture.setChecked(isEnabled);
    }

    public void setShutterEnabled(boolean enabled)
    {
        if (enabled) {
            // Alpha 255 is fully opaque; 80 is the dimmed look used while the shutter is disabled.
            m_shutter.setImageAlpha(255);
        } else {
            m_shutter.setImageAlpha(80);
        }
        m_shutter.setEnabled(enabled);
    }

    public void setListener(CameraEventHandler listener)
    {
        m_listener = listener;
    }

    public interface CameraEventHandler
    {
        void onCameraCreationFailed();
        void onAutoCaptureToggled(boolean isChecked);
        void onFlashToggled();
        void onShutterPressed();
        void onTrackingCenterChanged(PointF pt);
    }
}
