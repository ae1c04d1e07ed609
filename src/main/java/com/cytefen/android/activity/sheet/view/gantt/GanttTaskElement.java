package com.cytefen.android.activity.sheet.view.gantt;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cytefen.android.activity.sheet.viewmodel.gantt.Selection;

/**
 * A rectangular element representing a task on the Gantt sheet.
 */
public final class GanttTaskElement extends GanttElement {
    public final Paint m_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint m_fillPaint;
    public final Paint m_progressPaint;
    public final BlurMaskFilter m_highlightFilter;
    public final RectF m_taskRect;
    public final RectF m_progressRect;

    // Colors last applied to the paints, so unchanged colors are not set again.
    public boolean m_colorInitialized;
    public int m_lastFillColor;
    public int m_lastBorderColor;
    public int m_lastProgressColor;

    /**
     * Default constructor.
     */
    public GanttTaskElement(GanttViewSettings settings) {
        super(settings);
        m_borderPaint.setStrokeWidth(settings.getShapeBorderWidth());
        m_borderPaint.setStyle(Paint.Style.STROKE);
        m_fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_fillPaint.setStyle(Paint.Style.FILL);
        m_progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_progressPaint.setStyle(Paint.Style.FILL);
        // Radius 4 with SOLID keeps the shape opaque and adds a soft glow outside it. It is
        // applied only to the border, and only when highlighted.
        m_highlightFilter = new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID);
        m_taskRect = new RectF();
        m_progressRect = new RectF();
        m_colorInitialized = false;
    }

    /**
     * Set up the rendering data for the Gantt element.
     * @param left extent in pixels.
     * @param top extent in pixels.
     * @param right extent in pixels.
     * @param bottom extent in pixels.
     * @param percentComplete value between 0 and 1.
     * @param baseColor base color for the element.
     * @param greyedOutColor greyed out version of the base color.
     * @param selection current element selection.
     */
    public void setData(float left, float top, float right, float bottom,
                        float percentComplete, int baseColor, int greyedOutColor, Selection selection) {
        final GanttViewSettings settings = getSettings();

        m_bounds.set(left, top, right, bottom);
        float width = m_bounds.width();
        float height = m_bounds.height();

        // Calculate the task Rect.
        m_taskRect.right = width - settings.getShapeBorderWidth();
        m_taskRect.bottom = height;
        // Progress scales the task rect. For example, 98 * 0.25 gives a progress bar 24.5 pixels
        // wide.
        m_progressRect.right = m_taskRect.right * percentComplete;
        final float progressHeight = height * settings.getPercentCompleteHeightFraction();
        // The progress bar is centered vertically. For example, height 20 with a fraction of 0.4
        // spans 6 to 14.
        m_progressRect.top = (height - progressHeight) / 2;
        m_progressRect.bottom = m_progressRect.top + progressHeight;

        // Figure out the colors.  Begin with a default, then change based on the selection state.
        int fillColor = baseColor;
        int borderColor;
        int progressColor = settings.mapProgressColor(baseColor);

        // Begin with a default mask filter then override if it's highlighted
        BlurMaskFilter filter = null;

        // GREYED is the only state that replaces the fill. The progress color is still derived
        // from baseColor.
        switch (selection) {
            case GREYED:
                fillColor = greyedOutColor;
                borderColor = settings.getShapeGreyedBorderColor();
                break;
            case HIGHLIGHTED_SOURCE:
                filter = m_highlightFilter;
                borderColor = settings.getSourceShapeBorderColor();
                break;
            case HIGHLIGHTED_FOCUS:
                filter = m_highlightFilter;
                borderColor = settings.getHighlightShapeBorderColor();
                break;
            case HIGHLIGHTED_DESTINATION:
                filter = m_highlightFilter;
                borderColor = settings.getDestinationShapeBorderColor();
                break;
            case HIGHLIGHTED_CRITICAL_PATH:
                filter = m_highlightFilter;
                borderColor = settings.getCriticalPathColor();
                break;
            default:
                borderColor = settings.getTaskBorderColor();
                break;
        }

        // Compare against the colors last applied, so unchanged colors skip setColor().
        if (m_colorInitialized) {
            setColorIfChanged(m_lastFillColor, fillColor, m_fillPaint);
            setColorIfChanged(m_lastProgressColor, progressColor, m_progressPaint);
            setColorIfChanged(m_lastBorderColor, borderColor, m_borderPaint);
        } else {
            m_fillPaint.setColor(fillColor);
            m_progressPaint.setColor(progressColor);
            m_borderPaint.setColor(borderColor);
            m_colorInitialized = true;
        }

        // Cache after applying, so the next comparison matches what the paints actually hold.
        cacheLastColors(fillColor, borderColor, progressColor);
        // This is set on every call, so a null filter clears a glow left from an earlier
        // highlight.
        m_borderPaint.setMaskFilter(filter);
    }

    @Override
    public void draw(Canvas canvas) {
        final int count = canvas.save();
        canvas.translate(m_bounds.left, m_bounds.top);

        // Order matters: fill, then progress over it, then the border on top.
        canvas.drawRect(m_taskRect, m_fillPaint);
        canvas.drawRect(m_progressRect, m_progressPaint);
        canvas.drawRect(m_taskRect, m_borderPaint);

        canvas.restoreToCount(count);
    }

    public final void cacheLastColors(int fillColor, int borderColor, int progressColor) {
        m_lastFillColor = fillColor;
        m_lastBorderColor = borderColor;
        m_lastProgressColor = progressColor;
    }

    public final void setColorIfChanged(int oldColor, int newColor, Paint paint) {
        if (oldColor != newColor) {
            paint.setColor(newColor);
        }
    }
}
