/*
 * start() and the surface callbacks meet in startIfReady, which opens the camera only once both a
 * source and a live surface exist, whichever arrives second. A SecurityException from start()
 * reaches its caller. One raised in surfaceCreated, like any other start failure, goes to the
 * listener as onCameraCreationFailed. Destroying the surface stops the source but keeps it, so the
 * next surface restarts it.
 */
package com.cytefen.android.barcode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Shows a camera source's preview on a surface filling this view. The source starts once the
 * surface exists; a camera that can't be started is reported to the listener.
 */
public final class CameraSourcePreview extends ViewGroup implements SurfaceHolder.Callback {
    public interface Listener {
        void onCameraCreationFailed();
    }

    private final SurfaceView m_surfaceView;
    @Nullable
    private Listener m_listener;
    @Nullable
    private CameraSource m_cameraSource;
    private boolean m_surfaceAvailable;

    public CameraSourcePreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_surfaceView = new SurfaceView(context);
        // This view receives the surface's lifecycle callbacks.
        m_surfaceView.getHolder().addCallback(this);
        addView(m_surfaceView);
    }

    public void setListener(@Nullable Listener listener) {
        m_listener = listener;
    }

    public void start(@NonNull CameraSource cameraSource) throws SecurityException {
        // A different source replaces the old one, which is stopped; passing the same source again
        // leaves it as it is.
        if (m_cameraSource != null && m_cameraSource != cameraSource) {
            m_cameraSource.stop();
        }
        m_cameraSource = cameraSource;
        startIfReady();
    }

    private void startIfReady() throws SecurityException {
        if (m_cameraSource == null || !m_surfaceAvailable) {
            return;
        }
        try {
            m_cameraSource.start(m_surfaceView.getHolder());
        } catch (IOException | RuntimeException e) {
            if (e instanceof SecurityException) {
                throw (SecurityException) e;
            }
            if (m_listener != null) {
                m_listener.onCameraCreationFailed();
            }
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // A surface callback can't pass a permission error up, so it becomes a listener call.
        m_surfaceAvailable = true;
        try {
            startIfReady();
        } catch (SecurityException e) {
            if (m_listener != null) {
                m_listener.onCameraCreationFailed();
            }
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        m_surfaceAvailable = false;
        // Stopping frees the camera while the surface is gone; the source is kept for the next
        // surfaceCreated.
        if (m_cameraSource != null) {
            m_cameraSource.stop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface always fills this view's whole area.
        m_surfaceView.layout(0, 0, right - left, bottom - top);
    }
}
