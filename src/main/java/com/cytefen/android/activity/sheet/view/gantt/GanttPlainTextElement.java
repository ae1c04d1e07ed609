package com.cytefen.android.activity.sheet.view.gantt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cytefen.android.activity.sheet.viewmodel.gantt.TaskRenderCache;
import com.cytefen.android.util.SizedTextPaint;

/**
 * Gantt View element for drawing text.
 */
public final class GanttPlainTextElement extends GanttElement {
    public TaskRenderCache m_renderCache;
    public final SizedTextPaint m_textPaint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG
            | Paint.FAKE_BOLD_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public final RectF m_rect;

    /**
     * Default constructor.
     */
    public GanttPlainTextElement(GanttViewSettings settings) {
        super(settings);
        m_textPaint.setTextAlign(Paint.Align.LEFT);
        m_textPaint.setStrokeWidth(settings.getShapeBorderWidth());
        m_textPaint.setColor(getSettings().getNameTextColor());
        m_rect = new RectF();
    }

    /**
     * Set up the rendering data for the Gantt element.
     * @param name    of the element.
     * @param renderCache cell of the current task this text elements belongs to.
     * @param left    extent in pixels.
     * @param top     extent in pixels.
     * @param right   extent in pixels.
     * @param bottom  extent in pixels.
     */
    public void setData(String name, TaskRenderCache renderCache, float left, float top, float right, float bottom) {
        m_renderCache = renderCache;
        m_bounds.set(left, top, right, bottom);

        final float height = bottom - top;

        // Calculate the Rect, in local coordinates, where the text will go.
        final float nameHeight = height * getSettings().getNameRowHeightFraction();
        // The name box is centered vertically. For example, height 40 with a fraction of 0.5 gives
        // nameHeight 20, nameTop 10 and nameBottom 30.
        final float nameTop = (height - nameHeight) / 2.0f;
        final float nameBottom = (height + nameHeight) / 2.0f;
        final float width = right - left;
        // The left inset scales with the name height. availableWidth reserves the same inset on
        // the right.
        final float nameLeft = nameHeight * getSettings().getTaskNameArrowWidthToHeightFraction();

        final float fontSize = m_textPaint.adjustFontToFit(nameHeight);

        m_renderCache.setTextSize(fontSize);

        // Measure the Name to work out the width for the Name box and text.
        if (m_renderCache.nameMeasuredWidth < 0) {
            m_renderCache.nameMeasuredWidth = m_textPaint.measureText(name);
        }
        final float nameWidth = m_renderCache.nameMeasuredWidth;
        final float availableWidth = width - nameLeft * 2f;
        // A name wider than the space is clipped to availableWidth and ellipsized. For example,
        // width 100 and nameLeft 10 leave 80, so a 120-pixel name gets an 80-pixel box.
        final boolean usePlainBox = nameWidth <= availableWidth;
        final float boxWidth = usePlainBox ? nameWidth : availableWidth;
        final float boxRight = nameLeft + boxWidth; // use local coordinates in the render cache

        // We're done measuring the text, cache all the coordinates that will be used to draw the name
        m_bounds.right = m_bounds.left + boxRight;  // element bounds - in canvas coords
        // The tap area is in canvas coordinates and excludes the left inset.
        m_renderCache.setNameTapArea(m_bounds.left + nameLeft, m_bounds.right);
        m_renderCache.setRowTopBottom(m_bounds.top, m_bounds.bottom);

        // Cache in local coordinates.
        m_rect.set(nameLeft, nameTop, boxRight, nameBottom);

        // Calculate ellipsizing information for the name
        final float textWidth = boxRight - nameLeft;
        m_textPaint.ellipsizeName(name, nameWidth, textWidth, m_renderCache.nameEllipsized);
     }

    @Override
    public void draw(Canvas canvas) {
        // This relies on setData() having been called, since m_renderCache is unset before that.
        canvas.save();
        canvas.translate(m_bounds.left, m_bounds.top);

        m_textPaint.drawTextInRect(canvas, m_renderCache.nameEllipsized.text,
                                    m_rect.left, m_rect.top, m_rect.right, m_rect.bottom);

        canvas.restore();
    }
}
