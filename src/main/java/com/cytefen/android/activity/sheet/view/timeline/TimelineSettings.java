/*
 * Reads the gantt timeline's sizes, themed colours and today-line dash pattern from Android
 * resources once, in the constructor. Getters expose these values, which TimelineDisplay uses to
 * build its paints and choose its scale. Every field is final, though the dash-pattern array's
 * contents can still change, because getTodayDashPattern hands out the stored array.
 */
package com.cytefen.android.activity.sheet.view.timeline;

import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

/**
 * Class to hold the display and behavior settings for the timeline
 */
public class TimelineSettings
{
    public final int m_gridWidth;
    public final int m_backgroundColor;
    public final int m_timelineBackgroundColor;
    public final int m_timelineFontSize;
    public final int m_timelineTextColor;
    public final int m_timelineRowHeight;
    public final int m_gridLineColor;
    public final int m_heavyGridLineColor;
    public final int m_holidayColor;
    public final int m_nonWorkingDayColor;
    public final int m_todayLineColor;
    public final int m_minWeekStringWidth;
    public final int m_minMonthStringWidth;
    public final int m_minQuarterStringWidth;
    public final float[] m_todayDashPattern;

    /**
     * Colours resolve against the given theme through ResourcesCompat, and dimensions arrive as
     * whole pixel sizes.
     */
    public TimelineSettings(final Resources resources, final Resources.Theme theme)
    {
        m_gridWidth = resources.getDimensionPixelSize(R.dimen.gantt_grid_width);
        m_timelineFontSize = resources.getDimensionPixelSize(R.dimen.gantt_timeline_font_size);
        // The row fits the text plus one grid width above and one below: a 12 px font with a 1 px
        // grid gives 14 px.
        m_timelineRowHeight = m_timelineFontSize + m_gridWidth * 2;
        m_backgroundColor = ResourcesCompat.getColor(resources, R.color.gantt_background_color, theme);
        m_timelineBackgroundColor = ResourcesCompat.getColor(resources, R.color.gantt_timeline_background, theme);
        m_timelineTextColor = ResourcesCompat.getColor(resources, R.color.gantt_timeline_text, theme);
        m_gridLineColor = ResourcesCompat.getColor(resources, R.color.gantt_grid_line, theme);
        m_heavyGridLineColor = ResourcesCompat.getColor(resources, R.color.gantt_heavy_grid_line, theme);
        m_nonWorkingDayColor = ResourcesCompat.getColor(resources, R.color.gantt_non_working_day, theme);
        m_holidayColor = ResourcesCompat.getColor(resources, R.color.gantt_holiday, theme);
        m_todayLineColor = ResourcesCompat.getColor(resources, R.color.gantt_today_line, theme);
        m_minWeekStringWidth = resources.getDimensionPixelSize(R.dimen.gantt_min_week_width);
        m_minMonthStringWidth = resources.getDimensionPixelSize(R.dimen.gantt_min_month_width);
        m_minQuarterStringWidth = resources.getDimensionPixelSize(R.dimen.gantt_min_quarter_width);

        // Each entry is read as a pixel dimension, defaulting to 0. DashPathEffect needs an even
        // count of at least two entries, so the resource array must supply that.
        final TypedArray dashPattern = Assume.notNull(resources.obtainTypedArray(R.array.gantt_today_dash_pattern));
        m_todayDashPattern = new float[dashPattern.length()];
        for (int counter = 0; counter < m_todayDashPattern.length; ++counter)
        {
            m_todayDashPattern[counter] = dashPattern.getDimension(counter, 0);
        }
        // Recycled only after every entry is copied, since a recycled TypedArray must not be read.
        dashPattern.recycle();
    }

    public int getTimelineFontSize() {
        return m_timelineFontSize;
    }

    public int getTimelineRowHeight() {
        return m_timelineRowHeight;
    }

    public int getGridWidth() {
        return m_gridWidth;
    }

    public int getMinWeekStringWidth() {
        return m_minWeekStringWidth;
    }

    public int getMinMonthStringWidth() {
        return m_minMonthStringWidth;
    }

    public int getMinQuarterStringWidth() {
        return m_minQuarterStringWidth;
    }

    public int getBackgroundColor() {
        return m_backgroundColor;
    }

    public int getTimelineBackgroundColor() {
        return m_timelineBackgroundColor;
    }

    public int getTimelineTextColor() {
        return m_timelineTextColor;
    }

    public int getHolidayColor() {
        return m_holidayColor;
    }

    public int getNonWorkingDayColor() {
        return m_nonWorkingDayColor;
    }

    public int getTodayLineColor() {
        return m_todayLineColor;
    }

    public int getGridLineColor() {
        return m_gridLineColor;
    }

    /**
     * Returns the stored array itself, so a caller's writes change the pattern for every later
     * reader.
     */
    public float[] getTodayDashPattern() {
        return m_todayDashPattern;
    }

    public int getHeavyGridLineColor() {
        return m_heavyGridLineColor;
    }
}
