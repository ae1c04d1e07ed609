package com.cytefen.android.activity.sheet.view.gantt;

import com.cytefen.android.activity.sheet.view.timeline.TimelineScale;

/**
 * Coordinate conversion object for gantt.
 */
public final class GanttDrawScale implements TimelineScale {

    public final GanttViewSettings m_settings;         // Settings for the gantt view
    /**
     * Vertical origin of row 0, fixed at construction.
     */
    public final int m_extraHeightOnTop;

    public float m_dayWidth;
    public float m_rowHeight;
    public int m_extraWidthOnLeft;
    /**
     * Bumped whenever the scale or size changes. Dependency layouts receive it before drawing.
     */
    public int m_generation;

    public GanttDrawScale(GanttViewSettings settings) {
        m_settings = settings;
        m_extraHeightOnTop = 2 * settings.getTimelineSettings().getTimelineRowHeight(); // 2x Timeline height
    }

    /** Set the scale factors for X and Y. */
    public void setScale(float x, float y) {
        float dayWidth = m_settings.getDayWidth() * x;
        float rowHeight = m_settings.getRowHeight() * y;

        // Only a real change bumps the generation, so repeated calls with the same factors leave
        // it as it is.
        if (dayWidth != m_dayWidth || rowHeight != m_rowHeight) {
            m_dayWidth = dayWidth;
            m_rowHeight = rowHeight;
            m_generation++;
        }
    }

    /**
     * Set the size and padding of the chart.
     */
    @SuppressWarnings("UnusedParameters")
    public void setSize(int width, int height, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        // The horizontal origin is the left padding. Width, height and the other paddings are
        // ignored.
        int widthOnLeft = leftPadding;
        if (m_extraWidthOnLeft != widthOnLeft) {
            m_extraWidthOnLeft = widthOnLeft;
            m_generation++;
        }
    }

    /** Get the height of a formatted row. */
    public float getRowHeight() {
        return m_rowHeight;
    }

    /** Get the physical x position for a logical x. */
    public float getPhysicalX(float logicalX) {
        return m_extraWidthOnLeft + logicalX * m_dayWidth;
    }

    /** Get the physical y position for a logical y. */
    public float getPhysicalY(float logicalY) {
        return m_extraHeightOnTop + logicalY * m_rowHeight;
    }

    /** Get the logical x position for a physical x. */
    public float getLogicalX(float physicalX) {
        // Until setScale gives a nonzero day width, this float division yields infinity or NaN
        // rather than throwing.
        return (physicalX - m_extraWidthOnLeft) / m_dayWidth;
    }

    /** Get the logical y position for a physical y. */
    public float getLogicalY(float physicalY) {
        return (physicalY - m_extraHeightOnTop) / m_rowHeight;
    }

    /** Get the width of a logical day. */
    @Override
    public float getPhysicalDayWidth() {
        return m_dayWidth;
    }

    /** Get a generation ID of the scale. */
    public int getGeneration() { return m_generation; }

    @Override
    public float getPhysicalXForDate(float scheduleDate) {
        return getPhysicalX(scheduleDate);
    }

    @Override
    public float getDateForPhysicalX(float physicalX) {
        return getLogicalX(physicalX);
    }

    public float getScaleX() {
        // Recovers the x factor last passed to setScale.
        return m_dayWidth / m_settings.getDayWidth();
    }

    public float getScaleY() {
        return m_rowHeight / m_settings.getRowHeight();
    }
}
