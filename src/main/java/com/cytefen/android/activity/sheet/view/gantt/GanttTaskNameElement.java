package com.cytefen.android.activity.sheet.view.gantt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.cytefen.android.AppController;
import com.cytefen.android.activity.sheet.viewmodel.gantt.TaskRenderCache;
import com.cytefen.android.util.SizedTextPaint;

/**
 * Gantt View element for drawing the task labels.
 */
public final class GanttTaskNameElement extends GanttElement {
    public TaskRenderCache m_renderCache;
    public final SizedTextPaint m_textPaint;
    public final SizedTextPaint m_textPaintCriticalPath;
    public SizedTextPaint m_currentTextPaint;
    public final Paint m_backgroundPaint;
    public final Path m_path;
    public final RectF m_middleRect;

    /**
     * Default constructor.
     */
    public GanttTaskNameElement(Context context, GanttViewSettings settings) {
        super(settings);
        Typeface typeface = AppController.getInstance().getDefaultTypeface();
        m_textPaint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG
                | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        m_textPaint.setTextAlign(Paint.Align.LEFT);
        m_textPaint.setStrokeWidth(settings.getShapeBorderWidth());
        m_textPaint.setColor(settings.getNameTextColor());
        m_textPaint.setTypeface(typeface);

        m_textPaintCriticalPath = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG
                | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        m_textPaintCriticalPath.setTextAlign(Paint.Align.LEFT);
        m_textPaintCriticalPath.setStrokeWidth(settings.getShapeBorderWidth());
        m_textPaintCriticalPath.setColor(getSettings().getNameTextCriticalPathColor());
        m_textPaintCriticalPath.setTypeface(typeface);

        m_backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_backgroundPaint.setColor(settings.getNameBackgroundColor());
        m_backgroundPaint.setStyle(Paint.Style.FILL);

        m_path = new Path();
        m_middleRect = new RectF();
    }

    /**
     * Sets up the rendering data for the Gantt element.
     * @param name          of the element.
     * @param renderCache   render data for the current task this element belongs to.
     * @param left          extent in pixels.
     * @param top           extent in pixels.
     * @param right         extent in pixels.
     * @param bottom        extent in pixels.
     * @param minWidth      limit for the width of the name shape, in pixels.
     * @param bodyLeft      extent in pixels.
     * @param bodyRight     extent in pixels.
     * @param isCritical    whether the task is on the critical path.
     */
    public void setData(String name, TaskRenderCache renderCache,
            float left, float top, float right, float bottom,
            float minWidth, float bodyLeft, float bodyRight, boolean isCritical) {
        m_renderCache = renderCache;
        // The paint is chosen per call. The critical-path paint differs only in text color.
        m_currentTextPaint = isCritical ? m_textPaintCriticalPath : m_textPaint;

        m_bounds.set(left, top, right, bottom);

        final float height = bottom - top;

        // Calculate the Shape, in local coordinates, where the text will go.
        final float nameHeight = height * getSettings().getNameRowHeightFraction();
        final float nameTop = (height - nameHeight) / 2.0f;
        final float nameBottom = (height + nameHeight) / 2.0f;
        final float width = right - left;
        final float nameLeft = nameHeight * getSettings().getTaskNameArrowWidthToHeightFraction();

        final float fontSize = m_currentTextPaint.adjustFontToFit(nameHeight);
        m_renderCache.setTextSize(fontSize);

        // Measure the Name to work out the width for the Name shape.
        if (m_renderCache.nameMeasuredWidth < 0) {
            // The cached width is at least the width of "...", so a shape sized from it can hold
            // the ellipsis. A negative value means the name has not been measured yet.
            m_renderCache.nameMeasuredWidth = Math.max(
                        m_currentTextPaint.measureText(name),
                        m_currentTextPaint.getMemoizedWidth("..."));
        }

        final float padding = getSettings().getTaskNameTextPadding();
        // Padding is added on both sides. For example, a 50-pixel name with padding 4 gives
        // nameWidth 58.
        final float nameWidth = m_renderCache.nameMeasuredWidth + padding * 2;
        // nameLeft is reserved on both sides, leaving room for an arrow either way.
        final float availableWidth = width - nameLeft - nameLeft;
        final float boxWidth = Math.min(availableWidth, nameWidth);

        // Make the path for drawing the name background
        float localBodyLeft = bodyLeft - left;
        float localBodyRight = bodyRight - left;
        m_path.rewind();

        float shapeWidth;
        // The body ends before the name starts, so a left arrow points back toward it. The tip is
        // clamped at 0, and the shape width is limited to minWidth.
        if (localBodyRight < nameLeft) {
            final float bodyEnd = Math.max(localBodyRight, 0);
            shapeWidth = boxWidth > minWidth ? minWidth : boxWidth;
            makeLeftArrow(bodyEnd, nameLeft, nameTop, nameLeft + shapeWidth, nameBottom);
        } else if (localBodyLeft > 0) {
            // bodyEnd is the body start capped at width, but never less than the end of the
            // minWidth-limited box. For example, with nameLeft 10, boxWidth 60, minWidth 40,
            // localBodyLeft 100 and width 200, bodyEnd = max(100, 50) = 100.
            final float bodyEnd = Math.max(Math.min(localBodyLeft, width), Math.min(boxWidth, minWidth) + nameLeft);
            final float boxEnd = nameLeft + boxWidth;
            if (bodyEnd > boxEnd) {
                // The tip reaches toward the body but at most nameLeft past the box. In the same
                // example, boxEnd is 70 and arrowEnd = min(100, 80) = 80.
                final float arrowEnd = Math.min(bodyEnd, boxEnd + nameLeft);
                makeRightArrow(nameLeft, nameTop, boxEnd, nameBottom, arrowEnd);
                shapeWidth = boxWidth;
            } else {
                // The body starts within the box, so a plain rect stretches up to bodyEnd.
                shapeWidth = bodyEnd - nameLeft;
                makeRect(nameLeft, nameTop, bodyEnd, nameBottom);
            }
        } else {
            // The body starts at or before the element's left edge, so there is no arrow, only a
            // rect limited to minWidth.
            shapeWidth = boxWidth > minWidth ? minWidth : boxWidth;
            makeRect(nameLeft, nameTop, nameLeft + shapeWidth, nameBottom);
        }

        // Area of the name shape that holds the text, in local coordinates.
        m_middleRect.set(nameLeft, nameTop, nameLeft + shapeWidth, nameBottom);

        // Calculate ellipsizing information for the name
        final float textWidth = shapeWidth - padding * 2;
        m_currentTextPaint.ellipsizeName(name, m_renderCache.nameMeasuredWidth, textWidth, m_renderCache.nameEllipsized);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(m_bounds.left, m_bounds.top);

        // The background comes first so the text is drawn over it.
        canvas.drawPath(m_path, m_backgroundPaint);
        m_currentTextPaint.drawTextInRect(canvas, m_renderCache.nameEllipsized.text,
                m_middleRect.left + getSettings().getTaskNameTextPadding(), m_middleRect.top,
                m_middleRect.right - getSettings().getTaskNameTextPadding(), m_middleRect.bottom);

        canvas.restore();
    }

    public final void makeRect(float left, float top, float right, float bottom) {
        m_path.moveTo(left, top);
        m_path.lineTo(right, top);
        m_path.lineTo(right, bottom);
        m_path.lineTo(left, bottom);
        m_path.close();
        m_path.setFillType(Path.FillType.WINDING);

        // Each shape builder narrows the bounds to the shape's right edge and records the row and
        // tap area in canvas coordinates.
        m_bounds.right = m_bounds.left + right;  // element bounds - in canvas coords
        m_renderCache.setRowTopBottom(m_bounds.top, m_bounds.bottom);
        m_renderCache.setNameTapArea(m_bounds.left + left, m_bounds.right);
    }

    public final void makeLeftArrow(float arrowEnd, float nameLeft, float nameTop, float nameRight, float nameBottom) {
        float midY = (nameTop + nameBottom) / 2;
        // The tip sits on the vertical midline. When arrowEnd equals nameLeft, the arrow collapses
        // into a rect.
        m_path.moveTo(arrowEnd, midY);
        m_path.lineTo(nameLeft, nameTop);
        m_path.lineTo(nameRight, nameTop);
        m_path.lineTo(nameRight, nameBottom);
        m_path.lineTo(nameLeft, nameBottom);
        m_path.lineTo(arrowEnd, midY);
        m_path.close();
        m_path.setFillType(Path.FillType.WINDING);

        m_bounds.right = m_bounds.left + nameRight;  // element bounds - in canvas coords
        m_renderCache.setRowTopBottom(m_bounds.top, m_bounds.bottom);
        // Unlike the other shapes, the tap area starts at the bounds' left edge, so it includes
        // the arrow.
        m_renderCache.setNameTapArea(m_bounds.left, m_bounds.right);
    }

    public final void makeRightArrow(float nameLeft, float nameTop, float nameRight, float nameBottom, float arrowEnd) {
        m_path.moveTo(nameLeft, nameTop);
        m_path.lineTo(nameRight, nameTop);
        m_path.lineTo(arrowEnd, (nameTop + nameBottom) / 2);
        m_path.lineTo(nameRight, nameBottom);
        m_path.lineTo(nameLeft, nameBottom);
        m_path.close();
        m_path.setFillType(Path.FillType.WINDING);

        // The bounds extend to the arrow tip, which lies past nameRight.
        m_bounds.right = m_bounds.left + arrowEnd;  // element bounds - in canvas coords
        m_renderCache.setRowTopBottom(m_bounds.top, m_bounds.bottom);
        m_renderCache.setNameTapArea(m_bounds.left + nameLeft, m_bounds.right);
    }
}
