package com.cytefen.smsheet;

import org.joda.time.LocalDate;

/**
 * Event. Class to hold information about an event.
 *
 */
public final class EventInfo {
    
    // Takes the event color as a packed int
    private EventInfo(boolean hasStartLocalDate, int startYear, int startMonth, int startDay,
            boolean hasEndLocalDate, int endYear, int endMonth, int endDay, int color) {
        // Wraps the packed int in a Color, then delegates.
        this(hasStartLocalDate, startYear, startMonth, startDay, hasEndLocalDate, endYear, endMonth, endDay, new Color(color));
    }

    public EventInfo(boolean hasStartLocalDate, int startYear, int startMonth, int startDay, boolean hasEndLocalDate, int endYear, int endMonth, int endDay, Color color) {
        // Each date is only built when its flag is set and otherwise stays null. Joda months run
        // from 1 to 12, and an invalid day or month throws.
        if (hasStartLocalDate) startDate = new LocalDate(startYear, startMonth, startDay);
        if (hasEndLocalDate) endDate = new LocalDate(endYear, endMonth, endDay);
        eventColor = color;
    }

    /**
     * Start Date of the event.
     */
    public LocalDate startDate = null;

    /**
     * End Date of the event.
     */

    public LocalDate endDate = null;

    /**
     * Color of the event.
     */
    @Deprecated
    public Color eventColor;
}
