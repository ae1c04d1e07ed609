/*
 * Converts between day-based logical positions and pixels on the calendar. Horizontally, physical
 * x = date · dayWidth · scaleX + horPadding, where horPadding is a quarter of the display width.
 * Vertically, only the scale applies. Both scales stay within 0.05 to 7 whenever they are set
 * through scaleBy or setScale. The day width, bar height, margin and row height are rebuilt by
 * recalculateValues after a scale change. The total physical width is rebuilt separately, because
 * it also depends on the logical width and the padding.
 */
package com.cytefen.android.activity.sheet.view.calendar;

import com.cytefen.android.activity.sheet.view.timeline.TimelineScale;

/**
 * Scale converter from logical to physical coordinates and vice versa.
 */
public final class DrawScale implements TimelineScale {
    public final CalendarViewSettings m_viewSettings;

    /**
     * The constructor stores these unclamped, while scaleBy and setScale clamp them to the range
     * 0.05 to 7.
     */
    public float m_scaleX;
    public float m_scaleY;

    /**
     * Derived values, rebuilt only by recalculateValues.
     */
    public float m_physicalDayWidth;
    public float m_physicalRowHeight;
    public float m_physicalBarHeight;
    public float m_verticalPadding;

    /**
     * Content width in day units; recalculatePhysicalWidth multiplies it by the day width.
     */
    public int m_logicalWidth;
    public int m_physicalWidth;
    /**
     * Left offset of day 0 in pixels; the same amount is added again at the right end of the
     * physical width.
     */
    public int m_horPadding;

    /**
     * recalculateValues runs here, but the physical width stays 0 until setLogicalWidth or
     * setDisplayWidth is called.
     */
    public DrawScale(CalendarViewSettings viewSettings, float initialScale) {
        m_viewSettings = viewSettings;

        m_scaleX = initialScale;
        m_scaleY = initialScale;

        recalculateValues();
    }

    @Override
    public float getPhysicalDayWidth() {
        return m_physicalDayWidth;
    }

    @Override
    public float getDateForPhysicalX(float x) {
        // Inverse of getPhysicalXForDate. With dayWidth 50 and padding 200, x 450 maps to 5.0.
        return (x - m_horPadding) / m_physicalDayWidth;
    }

    /**
     * Scales unscaled pixels rather than days: only scaleX is applied, with no day width.
     */
    public float getPhysicalX(float x) {
        return x * m_scaleX + m_horPadding;
    }

    @Override
    public float getPhysicalXForDate(float date) {
        return m_physicalDayWidth * date + m_horPadding;
    }

    public float getPhysicalY(float y) {
        return y * m_scaleY;
    }

    public float getLogicalX(float x) {
        return (x - m_horPadding) / m_scaleX;
    }

    public float getLogicalY(float y) {
        return y / m_scaleY;
    }

    public float getScaleX() {
        return m_scaleX;
    }

    public float getScaleY() {
        return m_scaleY;
    }

    /**
     * Uses the same quarter-width factor as setDisplayWidth. Widening from 1000 to 1200 moves the
     * padding by 50.
     */
    public static int getHorizontalPaddingDifferenceOnSizeChanged(int currentWidth, int previousWidth) {
        return Math.round(0.25f * (currentWidth - previousWidth));
    }

    /**
     * Multiplicative, then clamped: a scale of 6 times 1.5 gives 7, not 9.
     */
    public void scaleBy(float scaleFactorX, float scaleFactorY) {
        m_scaleX = calculateNewScaleFactor(m_scaleX, scaleFactorX);
        m_scaleY = calculateNewScaleFactor(m_scaleY, scaleFactorY);

        recalculatePhysicalWidth();
        recalculateValues();
    }

    public void setScale(float scaleX, float scaleY) {
        m_scaleX = Math.max(0.05f, Math.min(scaleX, 7.0f));
        m_scaleY = Math.max(0.05f, Math.min(scaleY, 7.0f));

        recalculatePhysicalWidth();
        recalculateValues();
    }

    public void setLogicalWidth(int logicalWidth) {
        m_logicalWidth = logicalWidth;

        recalculatePhysicalWidth();
    }

    public int getPhysicalWidth() {
        return m_physicalWidth;
    }

    /**
     * Only the physical width depends on the padding, so recalculateValues is not needed here.
     */
    public void setDisplayWidth(int displayWidth) {
        m_horPadding = Math.round(0.25f * displayWidth);

        recalculatePhysicalWidth();
    }

    public float getPhysicalRowHeight() {
        return m_physicalRowHeight;
    }

    public float getPhysicalBarHeight() {
        return m_physicalBarHeight;
    }

    public float getPhysicalVerticalPadding() {
        return m_verticalPadding;
    }

    /**
     * For example, 30 days × 50 × 1.0 + 2 × 200 = 1900, rounded up to whole pixels.
     */
    public void recalculatePhysicalWidth() {
        m_physicalWidth = (int) Math.ceil(m_logicalWidth *
                m_viewSettings.getDayWidth() * m_scaleX + 2 * m_horPadding);
    }

    public float calculateNewScaleFactor(float currentScaleFactor, float scaleFactorFactor) {
        final float newScaleFactor = currentScaleFactor * scaleFactorFactor;

        return Math.max(0.05f, Math.min(newScaleFactor, 7.0f));
    }

    /**
     * Row height is the scaled margin plus the scaled bar. With bar 40, margin 8 and scaleY 1.5
     * this gives 12 + 60 = 72.
     */
    public void recalculateValues() {
        m_physicalDayWidth = m_viewSettings.getDayWidth() * m_scaleX;
        m_verticalPadding = m_viewSettings.getBarVerticalMargin() * m_scaleY;
        m_physicalBarHeight = m_viewSettings.getBarHeight() * m_scaleY;
        m_physicalRowHeight = m_verticalPadding + m_physicalBarHeight;
    }
}
