package com.cytefen.android.activity.sheet.view.gantt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.cytefen.android.activity.sheet.viewmodel.gantt.Selection;

/**
 * A rhombus element representing a milestone on the Gantt sheet.
 */
public final class GanttMilestoneElement extends GanttElement {
    public final Paint m_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint m_fillPaint;
    public final Path m_path;

    /**
     * Default constructor.
     */
    public GanttMilestoneElement(GanttViewSettings settings) {
        super(settings);
        m_borderPaint.setStrokeWidth(settings.getShapeBorderWidth());
        m_borderPaint.setStyle(Paint.Style.STROKE);
        m_fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_fillPaint.setStyle(Paint.Style.FILL);
        m_path = new Path();
    }

    /**
     * Set up the rendering data for the Gantt element.
     * @param left extent in pixels.
     * @param top extent in pixels.
     * @param right extent in pixels.
     * @param bottom extent in pixels.
     * @param selection current element selection.
     */
    public void setData(float left, float top, float right, float bottom, Selection selection) {
        m_bounds.set(left, top, right, bottom);

        float width = m_bounds.width();
        float height = m_bounds.height();

        // Clear the previous diamond so a reused element does not add to it. The path is in local
        // coordinates, and draw() moves the canvas to the bounds first.
        m_path.rewind();
        // The vertices sit at the midpoints of the edges. For example, 20x10 bounds give (10,0),
        // (20,5), (10,10), (0,5).
        m_path.moveTo(width / 2, 0);
        m_path.lineTo(width, height / 2);
        m_path.lineTo(width / 2, height);
        m_path.lineTo(0, height / 2);
        m_path.lineTo(width / 2, 0);
        m_path.close();
        m_path.setFillType(Path.FillType.WINDING);

        // Figure out the colors.  Begin with a default, then change based on the selection state.
        int fillColor;
        int borderColor;

        final GanttViewSettings settings = getSettings();
        switch (selection) {
            case GREYED:
                fillColor = settings.getGreyedOutMilestoneColor();
                borderColor = settings.getShapeGreyedBorderColor();
                break;
            case HIGHLIGHTED_SOURCE:
                fillColor = settings.getMilestoneColor();
                borderColor = settings.getSourceShapeBorderColor();
                break;
            case HIGHLIGHTED_FOCUS:
                fillColor = settings.getMilestoneColor();
                borderColor = settings.getHighlightShapeBorderColor();
                break;
            case HIGHLIGHTED_DESTINATION:
                fillColor = settings.getMilestoneColor();
                borderColor = settings.getDestinationShapeBorderColor();
                break;
            case HIGHLIGHTED_CRITICAL_PATH:
                // On the critical path the fill and border share one color, so the outline does
                // not stand out.
                fillColor = borderColor = settings.getCriticalPathColor();
                break;
            default:
                fillColor = settings.getMilestoneColor();
                borderColor = settings.getMilestoneBorderColor();
                break;
        }

        m_fillPaint.setColor(fillColor);
        m_borderPaint.setColor(borderColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // Restoring to this count undoes the translate, so later elements draw in canvas
        // coordinates.
        int count = canvas.save();

        canvas.translate(m_bounds.left, m_bounds.top);
        // Fill first, so the border stroke is painted on top of the fill's edge.
        canvas.drawPath(m_path, m_fillPaint);
        canvas.drawPath(m_path, m_borderPaint);

        canvas.restoreToCount(count);
    }
}
