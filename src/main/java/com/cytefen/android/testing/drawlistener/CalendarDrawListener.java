/*
 * Calendar drawing callbacks added on top of the timeline ones: taskbars, their colours, the today
 * line, data start and end, and model updates.
 */
package com.cytefen.android.testing.drawlistener;

import android.graphics.Paint;

public interface CalendarDrawListener extends TimelineDrawListener
{
    void onDrawTaskbar(int color, String title, float left, float right, Paint barPaint);

    void onTimelineDrawStart();

    void onDataDrawStart();

    void onDataDrawEnd(float dayWidth, float yMax);

    void onColorTaskbar(Paint fillPaint, Paint outlinePaint);

    void onTasksModelUpdate();

    void onDrawTodayLine(float x, Paint paint);
}
