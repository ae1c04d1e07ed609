/*
 * Timeline callbacks shared by the calendar and Gantt listeners: the timeline row with its scale
 * mode, vertical gridlines with colour, pattern and header, shaded rectangles, and onDivideParts.
 */
package com.cytefen.android.testing.drawlistener;

public interface TimelineDrawListener
{
    /**
     * Use this enum to indicate the timeline mode.
     */
    enum TimelineMode
    {
        HOURS,
        DAYS,
        WEEKS,
        MONTHS,
        QUARTERS,
        YEARS
    }
    void onDrawTimeline(float y, TimelineMode timelineMode);

    void onDrawVerticalGridlines(float y, float xWidth, float lineWidth, int lineColor, int linePattern, String timelineHeader);

    void onDrawTimelineRect(int startX, int startY, int width, int height, int color, int alpha);

    void onDivideParts();
}
