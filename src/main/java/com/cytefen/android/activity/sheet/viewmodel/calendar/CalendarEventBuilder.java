/*
 * Collects an event's data through chained setters and builds either a group event, when the row
 * is a parent row and dependencies are enabled, or a single event that carries the color. Fields
 * keep their default values until set, so an unset range is 0 to 0 and an unset name stays null.
 */
package com.cytefen.android.activity.sheet.viewmodel.calendar;

import android.text.TextUtils;

import com.cytefen.android.util.ConvertedServerColor;

public final class CalendarEventBuilder
{
    public String m_name;
    public int m_gridRowIndex;
    public int m_start;
    public int m_end;
    public int m_color;
    public boolean m_isColorSet;
    public boolean m_isParentRow;
    public boolean m_areDependenciesEnabled;

    public CalendarEventBuilder setTimes(int start, int end)
    {
        m_start = start;
        m_end = end;
        return this;
    }

    public CalendarEventBuilder setRowName(String name)
    {
        // A null or empty name is replaced by an ellipsis, so the bar always has something to
        // show.
        m_name = TextUtils.isEmpty(name) ? "…" : name;
        return this;
    }

    public CalendarEventBuilder setGridRowIndex(int rowIndex)
    {
        m_gridRowIndex = rowIndex;
        return this;
    }

    public CalendarEventBuilder setEventColor(ConvertedServerColor color)
    {
        m_color = color.getColor();
        m_isColorSet = color.isSet();
        return this;
    }

    public CalendarEventBuilder setIsParentRow(boolean value)
    {
        m_isParentRow = value;
        return this;
    }

    public CalendarEventBuilder setDependenciesEnabled(boolean value)
    {
        m_areDependenciesEnabled = value;
        return this;
    }

    public CalendarEvent build()
    {
        // Both flags are required; a group event gets no color, so any color set here is dropped.
        if (m_isParentRow && m_areDependenciesEnabled)
        {
            return new CalendarGroupEvent(m_name, m_gridRowIndex, m_start, m_end);
        }

        return new CalendarSingleEvent(m_name, m_gridRowIndex, m_start, m_end, m_color, m_isColorSet);
    }
}
