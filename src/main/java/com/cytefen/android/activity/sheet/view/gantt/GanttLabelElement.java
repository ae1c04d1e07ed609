package com.cytefen.android.activity.sheet.view.gantt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.cytefen.android.AppController;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TaskRenderCache;
import com.cytefen.android.util.SizedTextPaint;

/**
 * Drawable element for Gantt labels.
 */
public final class GanttLabelElement extends GanttElement {

    public final SizedTextPaint m_textPaint;        // Paint used to draw text
    public final RectF m_textRect;
    public TaskRenderCache m_renderCache;

    public float m_nameEnd;

    /**
     * Create the task element.
     */
    public GanttLabelElement(Context ctxt, GanttViewSettings settings) {
        super(settings);

        m_textPaint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        m_textPaint.setStrokeWidth(settings.getShapeBorderWidth());
        m_textPaint.setColor(settings.getNameTextColor());
        m_textPaint.setTextAlign(Paint.Align.LEFT);
        m_textPaint.setTypeface(AppController.getInstance().getDefaultTypeface());
        // The fade runs from the background color at fade start to the text color at fade end and
        // clamps beyond both. Its positions are in the canvas space after draw's translate, so
        // they are measured from nameEnd.
        m_textPaint.setShader(new LinearGradient(settings.getLabelFadeStart(), 0, settings.getLabelFadeEnd(), 0,
                settings.getBackgroundColor(), settings.getNameTextColor(), Shader.TileMode.CLAMP));

        m_textRect = new RectF();
    }

    /**
     * Set the layout data for the element.
     * @param left Left position of the element.
     * @param top Top position of the element.
     * @param right Right position of the element.
     * @param bottom Bottom position of the element.
     * @param nameEnd Horizontal origin the label is drawn from.
     */
    public void setData(String name, TaskRenderCache renderCache, float nameEnd, float left, float top, float right, float bottom) {
        m_renderCache = renderCache;
        m_nameEnd = nameEnd;
        m_bounds.set(left, top, right, bottom);

        // Calculate rect for text
        float rowHeight = bottom - top;
        float textHeight = rowHeight * getSettings().getNameRowHeightFraction();
        // Centers the text band. Example: a row height of 40 and a fraction of 0.5 give 10 to 30.
        float textTop = (rowHeight - textHeight) / 2;
        float textBot = (rowHeight + textHeight) / 2;

        // Calculate rect lengths available for text
        float rowAvailableWidth = right - left; // width on a single row, applicable to tasks.

        // The size is set before measuring so the cached width matches it.
        m_textPaint.setTextSize(m_renderCache.getTextSize());

        // Name measurement
        if (m_renderCache.labelMeasuredWidth < 0.0f) {
            m_renderCache.labelMeasuredWidth = m_textPaint.measureText(name);
        }
        // The ellipsized result is stored in the render cache, which draw reads.
        m_textPaint.ellipsizeName(name, m_renderCache.labelMeasuredWidth, rowAvailableWidth, m_renderCache.labelEllipsized);
        m_textRect.set(0, textTop, m_renderCache.labelEllipsized.width, textBot);
    }

    /**
     * Draw the element at its current location.
     * @param canvas Canvas to draw on.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(m_nameEnd, m_bounds.top);
        // Subtracting nameEnd undoes the translate in x, so the text starts at the element's left
        // edge while the shader stays anchored at nameEnd.
        m_textPaint.drawTextInRect(canvas, m_renderCache.labelEllipsized.text, m_bounds.left - m_nameEnd + m_textRect.left, m_textRect.top, m_textRect.right, m_textRect.bottom);
        canvas.restore();
    }
}
