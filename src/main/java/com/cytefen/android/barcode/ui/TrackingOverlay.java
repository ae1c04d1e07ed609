/*
 * Shows a camera overlay: a centered square tracking frame with bracket-shaped corners and a solid
 * mask over everything outside it. onSizeChanged builds the frame from the view's current size,
 * then reports the frame's center to the registered listener. onDraw reads that frame, so the
 * frame must be set before the first draw. A listener must be registered before the first size
 * change, because onSizeChanged passes it to Assume.notNull and then calls it.
 */
package com.cytefen.android.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cytefen.android.barcode.R;
import com.cytefen.android.util.Assume;

/**
 * Draws a tracking frame with a mask around it.
 */
public final class TrackingOverlay extends View {
    /**
     * Callback that receives the tracking frame's center, in view pixels, each time the view's
     * size changes.
     */
    public interface CenterChangeListener {
        void onCenterChanged(PointF center);
    }

    /**
     * Used without a null guard in onSizeChanged, so setOnCenterChangedListener has to run before
     * the view is laid out.
     */
    public CenterChangeListener m_listener;

    /**
     * Fills the four bands around the frame in drawBackgroundMask.
     */
    public Paint m_maskPaint;
    public Paint m_borderPaint;
    /**
     * Shared by all four corners; it is rewound only in onSizeChanged.
     */
    public Path m_path;
    /**
     * Length in pixels of each arm of a corner bracket, measured from the corner point.
     */
    public int m_borderLength;

    /**
     * Null until the first onSizeChanged; after that it is recomputed on every size change.
     */
    public RectF m_trackingFrame;

    public TrackingOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Resolves the colors and pixel dimensions from resources once, so nothing is allocated during
     * drawing.
     */
    public final void init(Context context) {
        m_maskPaint = new Paint();
        m_maskPaint.setColor(ContextCompat.getColor(context, R.color.camera_tracking_mask));

        m_borderPaint = new Paint();
        m_borderPaint.setColor(ContextCompat.getColor(context, R.color.camera_tracking_border));
        m_borderPaint.setStyle(Paint.Style.STROKE);
        m_borderPaint.setAntiAlias(true);
        m_borderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.tracking_border_stroke_width));
        m_path = new Path();
        m_borderLength = getResources().getDimensionPixelSize(R.dimen.tracking_border_line_length);
    }

    public void setOnCenterChangedListener(CenterChangeListener listener) {
        m_listener = listener;
    }

    /**
     * Provides the coordinates of the center of the tracking area to the caller.
     */
    public PointF getTrackingCenter() {
        // A new PointF is returned on each call, so callers can change it without moving the
        // frame.
        Assume.notNull(m_trackingFrame);
        return new PointF(m_trackingFrame.centerX(), m_trackingFrame.centerY());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The mask is painted before the border so the strokes lie on top of it.
        drawBackgroundMask(canvas);
        drawTrackingFrameBorder(canvas);
    }

    public final void drawBackgroundMask(Canvas canvas) {
        // The left and right bands cover only the frame's height, while the top and bottom bands
        // cover the full width. Together the four rectangles tile the canvas and leave the frame's
        // interior uncovered.
        canvas.drawRect(0, m_trackingFrame.top, m_trackingFrame.left, m_trackingFrame.bottom, m_maskPaint);
        canvas.drawRect(0, 0, canvas.getWidth(),  m_trackingFrame.top, m_maskPaint);
        canvas.drawRect(m_trackingFrame.right, m_trackingFrame.top, canvas.getWidth(), m_trackingFrame.bottom, m_maskPaint);
        canvas.drawRect(0, m_trackingFrame.bottom, canvas.getWidth(), canvas.getHeight(), m_maskPaint);
    }

    public final void drawTrackingFrameBorder(Canvas canvas) {
        // left top corner
        m_path.moveTo(m_trackingFrame.left, m_trackingFrame.top + m_borderLength);
        // Each corner is an L of two strokes. With a frame at left 260, top 60 and m_borderLength
        // 40, this one runs from (260,100) to (260,60) to (300,60).
        m_path.lineTo(m_trackingFrame.left, m_trackingFrame.top);
        m_path.lineTo(m_trackingFrame.left + m_borderLength, m_trackingFrame.top);
        canvas.drawPath(m_path, m_borderPaint);

        // right top corner
        m_path.moveTo(m_trackingFrame.right, m_trackingFrame.top + m_borderLength);
        m_path.lineTo(m_trackingFrame.right, m_trackingFrame.top);
        m_path.lineTo(m_trackingFrame.right - m_borderLength, m_trackingFrame.top);
        canvas.drawPath(m_path, m_borderPaint);

        // right bottom corner
        m_path.moveTo(m_trackingFrame.right, m_trackingFrame.bottom - m_borderLength);
        m_path.lineTo(m_trackingFrame.right, m_trackingFrame.bottom);
        m_path.lineTo(m_trackingFrame.right - m_borderLength, m_trackingFrame.bottom);
        canvas.drawPath(m_path, m_borderPaint);

        // left bottom corner
        m_path.moveTo(m_trackingFrame.left, m_trackingFrame.bottom - m_borderLength);
        m_path.lineTo(m_trackingFrame.left, m_trackingFrame.bottom);
        m_path.lineTo(m_trackingFrame.left + m_borderLength, m_trackingFrame.bottom);
        canvas.drawPath(m_path, m_borderPaint);
    }

    /**
     * For a 1000x600 view: size 600, extent 480, halfExtent 240, center (500,300), giving the
     * frame left 260, top 60, right 740, bottom 540.
     */
    private RectF getTrackingFrame() {
        // The frame's side is 80% of the view's shorter dimension, so it always fits inside both
        // axes.
        final float SCALE = 0.8f;
        int size = Math.min(getWidth(), getHeight());
        float extent = size * SCALE;
        float halfExtent = extent / 2;
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        RectF result = new RectF(centerX - halfExtent, centerY - halfExtent, centerX + halfExtent, centerY + halfExtent);
        return result;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is assigned before getTrackingCenter runs, because that call requires a
        // non-null frame.
        m_trackingFrame = getTrackingFrame();
        Assume.notNull(m_listener).onCenterChanged(getTrackingCenter());
        m_path.rewind();
    }
}
