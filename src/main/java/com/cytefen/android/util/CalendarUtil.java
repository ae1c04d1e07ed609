/*
 * Builds a Calendar for a LocalDate: null gives the current time, and years after 2100 are
 * replaced by the current date.
 */
package com.cytefen.android.util;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public final class CalendarUtil {

    public static Calendar getCalendarForDate(LocalDate localDate) {
        Calendar cal = Calendar.getInstance();

        if (localDate != null) {
            cal.setTime(localDate.getYear() <= 2100 ? localDate.toDate() : new Date());
        }
        return cal;
    }
}
