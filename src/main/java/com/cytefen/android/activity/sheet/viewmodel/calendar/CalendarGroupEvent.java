/*
 * A calendar event without its own color, built for parent rows with dependencies enabled; accept
 * dispatches to the group overload.
 */
package com.cytefen.android.activity.sheet.viewmodel.calendar;

public final class CalendarGroupEvent extends CalendarEvent
{
    public CalendarGroupEvent(String name, int rowIndex, int startIndex, int endIndex)
    {
        super(name, rowIndex, startIndex, endIndex);
    }

    @Override
    public <T extends Visitor> T accept(T visitor)
    {
        visitor.visit(this);
        return visitor;
    }
}
