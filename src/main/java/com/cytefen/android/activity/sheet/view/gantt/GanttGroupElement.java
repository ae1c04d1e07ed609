package com.cytefen.android.activity.sheet.view.gantt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.cytefen.android.activity.sheet.viewmodel.gantt.Selection;

/**
 * Drawable element for Gantt group tasks.
 */
public final class GanttGroupElement extends GanttElement {

    public final float m_maxBracketWidth;

    //region Task drawing parameters
    public final Paint m_borderPaint;
    public final Paint m_fillPaint;
    public final Paint m_progressPaint;

    public final Path m_path;                      // Path used to draw tasks
    public final RectF m_progressRect;
    //endregion

    /**
     * Create the task element.
     */
    public GanttGroupElement(GanttViewSettings settings) {
        super(settings);

        m_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_borderPaint.setStrokeWidth(settings.getShapeBorderWidth());
        m_borderPaint.setStyle(Paint.Style.STROKE);

        m_fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_fillPaint.setStyle(Paint.Style.FILL);

        m_progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_progressPaint.setStyle(Paint.Style.FILL);

        m_path = new Path();

        m_progressRect = new RectF();

        m_maxBracketWidth = settings.getMaxGroupBracketWidth();
    }

    /**
     * Set the layout data for the element.
     * @param left Left position of the element.
     * @param top Top position of the element.
     * @param right Right position of the element.
     * @param bottom Bottom position of the element.
     * @param percentComplete A value between 0 and 1 where 0 is no progress and 1 is complete.
     * @param selection Current selection state.
     */
    public void setData(float left, float top, float right, float bottom, float percentComplete, Selection selection) {
        GanttViewSettings settings = getSettings();
        // Bounds are absolute. The path and progress rect below are relative to the bounds'
        // top-left corner, and draw translates to it.
        m_bounds.set(left, top, right, bottom);

        // Draw group as a bar whose two ends point down to the bottom.

        float shaft = m_bounds.width() - settings.getShapeBorderWidth();
        float bar = m_bounds.height();

        // Capped at half the shaft so the two legs never cross. Example: a shaft of 30 and a max
        // of 8 give 8, while a shaft of 10 gives 5.
        float w = Math.min(shaft / 2, m_maxBracketWidth);
        // The crossbar's lower edge sits two thirds of the way down, and the legs reach the full
        // height.
        float middle = bar * 2 / 3;
        m_path.rewind();
        m_path.moveTo(0, 0);
        m_path.lineTo(shaft, 0);
        m_path.lineTo(shaft, bar);
        m_path.lineTo(shaft - w, middle);
        m_path.lineTo(w, middle);
        m_path.lineTo(0, bar);
        m_path.lineTo(0, 0);
        m_path.close();
        m_path.setFillType(Path.FillType.WINDING);

        // Calculate % progress rect
        m_progressRect.right = shaft * percentComplete;
        float height = middle * settings.getPercentCompleteHeightFraction();
        // Centered in the crossbar. Example: a middle of 12 and a fraction of 0.5 give height 6,
        // top 3 and bottom 9.
        m_progressRect.top = (middle - height) / 2;
        m_progressRect.bottom = m_progressRect.top + height;

        int fillColor;
        int borderColor;
        int progressColor;

        // A null selection throws here. Only GREYED changes the fill, and the progress color is
        // the same mapped group color in every case.
        switch (selection) {
            case GREYED:
                fillColor = settings.getGreyedOutGroupColor();
                progressColor = settings.mapProgressColor(settings.getGroupColor());
                borderColor = settings.getShapeGreyedBorderColor();
                break;
            case HIGHLIGHTED_FOCUS:
                fillColor = settings.getGroupColor();
                progressColor = settings.mapProgressColor(settings.getGroupColor());
                borderColor = settings.getHighlightShapeBorderColor();
                break;
            case HIGHLIGHTED_SOURCE:
                fillColor = settings.getGroupColor();
                progressColor = settings.mapProgressColor(settings.getGroupColor());
                borderColor = settings.getSourceShapeBorderColor();
                break;
            case HIGHLIGHTED_DESTINATION:
                fillColor = settings.getGroupColor();
                progressColor = settings.mapProgressColor(settings.getGroupColor());
                borderColor = settings.getDestinationShapeBorderColor();
                break;
            case HIGHLIGHTED_CRITICAL_PATH:
                fillColor = settings.getGroupColor();
                progressColor = settings.mapProgressColor(settings.getGroupColor());
                borderColor = settings.getCriticalPathColor();
                break;
            default:
                fillColor = settings.getGroupColor();
                progressColor = settings.mapProgressColor(settings.getGroupColor());
                borderColor = settings.getGroupBorderColor();
                break;
        }

        m_fillPaint.setColor(fillColor);
        m_progressPaint.setColor(progressColor);
        m_borderPaint.setColor(borderColor);
    }

    /**
     * Draw the element at its current location.
     * @param canvas Canvas to draw on.
     */
    public void draw(Canvas canvas) {
        // Fill, then progress, then border, so the outline stays on top of the progress bar.
        int saveCount = canvas.save();
        canvas.translate(m_bounds.left, m_bounds.top);
        canvas.drawPath(m_path, m_fillPaint);
        canvas.drawRect(m_progressRect, m_progressPaint);
        canvas.drawPath(m_path, m_borderPaint);
        canvas.restoreToCount(saveCount);
    }
}
