package com.cytefen.android.testing.drawlistener;

import android.graphics.Paint;

/**
 * Callbacks for drawing events in the gantt view.
 */
public interface GanttSheetDrawListener extends TimelineDrawListener
{
    /**
     * Called when gantt sheet calculates the rows to draw.
     */
    void onCalculateRows(int startRow, int endRow);

    /**
     * Called when Gantt sheet is about to draw
     * the taskbars.
     */
    void onDrawStart();

    /**
     * Called for each draw of a task dependency.
     */
    void onDrawDependency(int fromRow, int toRow, int type, float startX, float startY, float endX, float endY);

    /**
     * Called when a taskbar is colored.
     */
    void onColorTaskbar(float left, float top, float right, float bottom, int fillColor, int outlineColor,
                        float val1, float val2, float val3, float val4, float val5, int val6);

    /**
     * Called for each draw of a taskbar.
     *
     * @param taskClass Class of task to be rendered.
     * @param left x coordinate for left of taskbar
     * @param top y coordinate for top of taskbar
     * @param row row number
     * @param right x coordinate for right of taskbar
     * @param bottom y coordinate for bottom of taskbar
     */
    void onDrawTaskbar(Class taskClass, float left, float top, int row, float right, float bottom);

    /**
     * Called on each draw of a taskbar label.
     *
     * @param label The label
     */
    void onDrawBarLabel(CharSequence label, float val1, float val2, float width, float height);

    /**
     * Called every time a gantt column label is rendered.
     *
     * @param text Text that is being drawn.
     * @param textPaint Paint used for the text.
     * @param textAlignment Alignment of the text.
     */
    void onDrawLabel(CharSequence text, float val1, float val2, float val3, float val4, Paint textPaint, int textAlignment);

    /**
     * Called when gantt sheet is finished drawing the taskbars.
     */
    void onDrawEnd();

    /**
     * Called when the gantt sheet is scaled
     */
    void onScale(float scaleX, float scaleY);

    /**
     * Called on each draw of the horizontal gridlines
     *
     * @param y Y coordinate for the horizontal gridline
     *
     */
    void onDrawHorizontalGridlines(float y);
}
