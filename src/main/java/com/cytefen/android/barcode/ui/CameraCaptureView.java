/*
 * Composite camera screen that inflates its layout and wires up the preview, the auto-capture
 * switch, the flash and shutter buttons and a tracking overlay. It forwards each user or camera
 * event to a single CameraEventHandler. Callers set the handler with setListener and start the
 * preview with startCamera. They drive the flash icon, the switch and the shutter state through
 * the setters. Events that arrive while no handler is set are dropped.
 */
package com.cytefen.android.barcode.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytefen.android.barcode.R;

public final class CameraCaptureView extends ConstraintLayout {
    public interface CameraEventHandler {
        void onCameraCreationFailed();
        void onAutoCaptureToggled(boolean newState);
        void onFlashToggled();
        void onShutterPressed();
        void onTrackingCenterChanged(@NonNull PointF center);
    }

    public final CameraSourcePreview m_cameraPreview;
    public final SwitchCompat m_autoCapture;
    public final ImageView m_flash;
    public final ImageView m_shutter;

    /**
     * Image alpha uses the 0 to 255 scale, so the disabled shutter is drawn faint rather than
     * hidden.
     */
    public final int SHUTTER_ENABLED_ALPHA = 255;
    public final int SHUTTER_DISABLED_ALPHA = 80;

    @Nullable
    public CameraEventHandler m_listener;

    public CameraCaptureView(Context context) {
        this(context, null);
    }

    public CameraCaptureView(Context context,
                             @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraCaptureView(Context context,
                             @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true adds the layout's children to this view, which lets the
        // findViewById calls below locate them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_camera_capture, this, true);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        m_cameraPreview = findViewById(R.id.camera_preview);
        m_autoCapture = findViewById(R.id.auto_capture);
        m_flash = findViewById(R.id.flash);
        m_shutter = findViewById(R.id.shutter);

        // The shutter starts disabled and dimmed and responds only after setShutterEnabled(true).
        m_shutter.setEnabled(false);
        m_shutter.setImageAlpha(SHUTTER_DISABLED_ALPHA);

        m_cameraPreview.setListener(() -> {
            if (null != m_listener) {
                m_listener.onCameraCreationFailed();
            }
        });

        m_autoCapture.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (null != m_listener) {
                m_listener.onAutoCaptureToggled(isChecked);
            }
        });

        m_flash.setOnClickListener(v -> {
            if (null != m_listener) {
                m_listener.onFlashToggled();
            }
        });

        m_shutter.setOnClickListener(v -> {
            if (null != m_listener) {
                m_listener.onShutterPressed();
            }
        });

        // The overlay reports its new center as a PointF, which is passed on unchanged.
        TrackingOverlay trackingOverlay = findViewById((R.id.tracking_overlay));
        trackingOverlay.setOnCenterChangedListener(point -> {
            if (null != m_listener) {
                m_listener.onTrackingCenterChanged(point);
            }
        });
    }

    /**
     * Hands the camera source to the preview; any SecurityException from the preview propagates to
     * the caller.
     */
    public void startCamera(CameraSource camera) throws SecurityException {
        m_cameraPreview.start(camera);
    }

    public void setFlashIcon(boolean flashIsOn) {
        if (flashIsOn) {
            m_flash.setImageResource(R.drawable.ic_button_flash_on);
        } else {
            m_flash.setImageResource(R.drawable.ic_button_flash_off);
        }
    }

    /**
     * setChecked fires the checked-change listener when the state actually changes, so this also
     * reports onAutoCaptureToggled to the handler.
     */
    public void setAutoCaptureSwitch(boolean state) {
        m_autoCapture.setChecked(state);
    }

    /**
     * Alpha and the enabled flag change together, so the shutter's look matches whether it accepts
     * clicks.
     */
    public void setShutterEnabled(boolean state) {
        if (state) {
            m_shutter.setImageAlpha(SHUTTER_ENABLED_ALPHA);
        } else {
            m_shutter.setImageAlpha(SHUTTER_DISABLED_ALPHA);
        }
        m_shutter.setEnabled(state);
    }

    public void setListener(@NonNull CameraEventHandler listener) {
        m_listener = listener;
    }
}
