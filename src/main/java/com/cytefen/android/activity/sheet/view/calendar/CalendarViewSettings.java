/*
 * Reads the calendar's dimensions and theme colors from resources once, at construction, and keeps
 * them in final fields behind plain getters. Day width and the two border widths use
 * getDimensionPixelSize, so they hold whole pixels; bar height, margin, padding and corner radius
 * keep the raw float from getDimension. All colors are resolved against the given theme. The
 * timeline settings are built from the same resources and theme. These are unscaled values:
 * DrawScale multiplies the day width and bar sizes by the current zoom, and DisplayCache turns the
 * widths and colors into paints.
 */
package com.cytefen.android.activity.sheet.view.calendar;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.timeline.TimelineSettings;

public final class CalendarViewSettings {
    public final TimelineSettings m_timelineSettings;
    /**
     * Width of one day in pixels at scale 1. It is a float field but holds a whole-pixel value.
     */
    public final float m_dayWidth;

    /**
     * Bar height, margin and padding are unscaled; DrawScale multiplies the first two by the
     * vertical scale.
     */
    public final float m_barHeight;
    public final float m_barVerticalMargin;
    public final float m_barPadding;

    /**
     * An integer pixel size, used as the stroke width of the normal border paint.
     */
    public final int m_barBorderWidth;
    public final int m_barHighlightedBorderWidth;
    public final float m_barCornerRadius;

    public final int m_nameTextColor;
    public final int m_groupNameTextColor;

    public final int m_barBorderColor;
    public final int m_barBorderHighlightColor;
    public final int m_barBackgroundColor;
    public final int m_barGroupBackgroundColor;

    /**
     * The theme is needed only for the color lookups below.
     */
    public CalendarViewSettings(Resources resources, Resources.Theme theme) {
        m_timelineSettings = new TimelineSettings(resources, theme);

        m_dayWidth = resources.getDimensionPixelSize(R.dimen.calendar_default_day_width);
        m_barHeight = resources.getDimension(R.dimen.calendar_bar_height);
        m_barVerticalMargin = resources.getDimension(R.dimen.calendar_bar_vertical_margin);
        m_barPadding = resources.getDimension(R.dimen.calendar_bar_padding);
        m_barBorderWidth = resources.getDimensionPixelSize(R.dimen.calendar_bar_border_width);
        m_barHighlightedBorderWidth = resources.getDimensionPixelSize(R.dimen.calendar_bar_highlighted_border_width);
        m_barCornerRadius = resources.getDimension(R.dimen.calendar_bar_corner_radius);

        // ResourcesCompat.getColor applies the theme on older API levels too.
        m_nameTextColor = ResourcesCompat.getColor(resources, R.color.calendar_bar_text_color, theme);
        m_groupNameTextColor = ResourcesCompat.getColor(resources, R.color.calendar_bar_group_text_color, theme);
        m_barBorderColor = ResourcesCompat.getColor(resources, R.color.calendar_border, theme);
        m_barBorderHighlightColor = ResourcesCompat.getColor(resources, R.color.calendar_bar_border_highlight, theme);
        m_barBackgroundColor = ResourcesCompat.getColor(resources, R.color.calendar_bar_bg, theme);
        m_barGroupBackgroundColor = ResourcesCompat.getColor(resources, R.color.calendar_bar_group_bg, theme);
    }

    public TimelineSettings getTimelineSettings() {
        return m_timelineSettings;
    }

    public int getBarBackgroundColor() {
        return m_barBackgroundColor;
    }

    public int getBarGroupBackgroundColor() {
        return m_barGroupBackgroundColor;
    }

    public float getBarCornerRadius() {
        return m_barCornerRadius;
    }

    public int getBarBorderWidth() {
        return m_barBorderWidth;
    }

    public int getBarHighlightedBorderWidth() {
        return m_barHighlightedBorderWidth;
    }

    public int getBarBorderColor() {
        return m_barBorderColor;
    }

    public int getBarBorderHighlightColor() {
        return m_barBorderHighlightColor;
    }

    public int getNameTextColor() {
        return m_nameTextColor;
    }

    public int getGroupNameTextColor() {
        return m_groupNameTextColor;
    }

    public float getBarHeight() {
        return m_barHeight;
    }

    public float getBarVerticalMargin() {
        return m_barVerticalMargin;
    }

    public float getBarPadding() {
        return m_barPadding;
    }

    public float getDayWidth() {
        return m_dayWidth;
    }
}
