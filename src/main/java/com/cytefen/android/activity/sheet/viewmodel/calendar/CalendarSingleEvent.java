/*
 * A calendar event that also stores a bar color and whether that color was set, as passed by the
 * builder; accept dispatches to the single-event overload.
 */
package com.cytefen.android.activity.sheet.viewmodel.calendar;

public final class CalendarSingleEvent extends CalendarEvent
{
    public CalendarSingleEvent(String name, int rowIndex, int startIndex, int endIndex, int barColor, boolean colorSet)
    {
        super(name, rowIndex, startIndex, endIndex);
        m_color = barColor;
        m_colorSet = colorSet;
    }

    @Override
    public <T extends Visitor> T accept(T visitor)
    {
        visitor.visit(this);
        return visitor;
    }

    public int getBarColor()
    {
        return m_color;
    }

    public boolean hasBarColor()
    {
        return m_colorSet;
    }

    public final int m_color;
    public final boolean m_colorSet;
}
