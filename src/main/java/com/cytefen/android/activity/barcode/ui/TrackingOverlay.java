/*
 * Shades the whole view except a centered square tracking frame, and marks that frame's four
 * corners with short L-shaped strokes. onSizeChanged computes the frame and reports its center to
 * the listener. onDraw then paints the mask, followed by the corner border, from that stored
 * frame. Both constructors run init, which reads the colors, stroke width and corner length from
 * resources once.
 */
package com.cytefen.android.activity.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

/**
 * Draws darker background around tracking region.
 */
public final class TrackingOverlay extends View
{
    /**
     * Set only in onSizeChanged, so onDraw and getTrackingCenter depend on a size change having
     * happened; getTrackingCenter asserts it is non-null.
     */
    private RectF m_trackingFrame;
    private Paint m_maskPaint;
    private Paint m_borderPaint;
    private Path m_path;
    private int m_borderLength;
    /**
     * onSizeChanged calls this unconditionally, so it must be set before the view is first sized.
     */
    private CenterChangeListener m_listener;

    // Interface for reporting back changes in tracking view center.
    public interface CenterChangeListener
    {
        void onCenterChanged(PointF newCenter);
    }

    public TrackingOverlay(Context context)
    {
        super(context);
        init(context);
    }

    public TrackingOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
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

    public void setOnCenterChangedListener(CenterChangeListener listener)
    {
        m_listener = listener;
    }

    /**
     * Returns a new PointF built from the current frame's center on each call, so the caller can
     * keep it without it changing later.
     */
    public PointF getTrackingCenter()
    {
        Assume.notNull(m_trackingFrame);
        return new PointF(m_trackingFrame.centerX(), m_trackingFrame.centerY());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        drawBackgroundMask(canvas);
        drawTrackingFrameBorder(canvas);
    }

    private void drawBackgroundMask(Canvas canvas)
    {
        // Draw background mask as 4 rectangles around the tracking region
        canvas.drawRect(0, m_trackingFrame.top, m_trackingFrame.left, m_trackingFrame.bottom, m_maskPaint); // left
        // The left and right bands cover only the frame's vertical span, while the top and bottom
        // bands cover the full width, so the four rectangles cover everything outside the frame
        // without overlapping.
        canvas.drawRect(0, 0, canvas.getWidth(), m_trackingFrame.top, m_maskPaint); // top
        canvas.drawRect(m_trackingFrame.right, m_trackingFrame.top, canvas.getWidth(), m_trackingFrame.bottom, m_maskPaint); // right
        canvas.drawRect(0, m_trackingFrame.bottom, canvas.getWidth(), canvas.getHeight(), m_maskPaint); // bottom
    }

    private void drawTrackingFrameBorder(Canvas canvas)
    {
        // Draw each corner of the border separately
        m_path.moveTo(m_trackingFrame.left, m_trackingFrame.top + m_borderLength); // top left
        // Each corner is one L: a vertical arm of m_borderLength pixels running into the corner,
        // then a horizontal arm of the same length running along the edge toward the frame's
        // middle.
        m_path.lineTo(m_trackingFrame.left, m_trackingFrame.top);
        m_path.lineTo(m_trackingFrame.left + m_borderLength, m_trackingFrame.top);
        canvas.drawPath(m_path, m_borderPaint);

        m_path.moveTo(m_trackingFrame.right, m_trackingFrame.top + m_borderLength); // top right
        m_path.lineTo(m_trackingFrame.right, m_trackingFrame.top);
        m_path.lineTo(m_trackingFrame.right - m_borderLength, m_trackingFrame.top);
        canvas.drawPath(m_path, m_borderPaint);

        m_path.moveTo(m_trackingFrame.right, m_trackingFrame.bottom - m_borderLength); // bottom right
        m_path.lineTo(m_trackingFrame.right, m_trackingFrame.bottom);
        m_path.lineTo(m_trackingFrame.right - m_borderLength, m_trackingFrame.bottom);
        canvas.drawPath(m_path, m_borderPaint);

        m_path.moveTo(m_trackingFrame.left, m_trackingFrame.bottom - m_borderLength); // bottom left
        m_path.lineTo(m_trackingFrame.left, m_trackingFrame.bottom);
        m_path.lineTo(m_trackingFrame.left + m_borderLength, m_trackingFrame.bottom);
        canvas.drawPath(m_path, m_borderPaint);
    }

    // The tracking frame is square-shaped and scales to 80% of this view's width or height, whichever is smaller
    private RectF getTrackingFrame()
    {
        // Example: a 1000x600 view gives a half side of 0.8 * 600 / 2 = 240 and a center of (500,
        // 300), so the frame is left 260, top 60, right 740, bottom 540.
        float squareSideHalf = 0.8f * Math.min(getWidth(), getHeight()) / 2.0f;
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        return new RectF(centerX - squareSideHalf, centerY - squareSideHalf, centerX + squareSideHalf, centerY + squareSideHalf);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is recomputed before the listener is told, so the reported center matches the
        // new size. The rewind then clears segments that earlier draws added at the old frame's
        // coordinates.
        m_trackingFrame = getTrackingFrame();
        m_listener.onCenterChanged(getTrackingCenter());
        m_path.rewind();
    }
}
