/*
 * Wraps native date formatting and parsing. It converts Joda LocalDate and DateTime values into
 * the year, month and day or the millisecond arguments that the native side takes.
 */
package com.cytefen.smsheet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public final class DateFormatter {

    public static String format(LocalDate date) {
    	return formatDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }
    
    public static LocalDate parseDate(String string) {
    	long epoch = doParseDate(string);
    	// The native parser reports failure with Long.MIN_VALUE, which becomes null here. Any
    	// other result is epoch milliseconds read in UTC.
    	LocalDate result = epoch == Long.MIN_VALUE ? null : new LocalDate(epoch, DateTimeZone.UTC);
    	return result;
    }

    public static String format(DateTime dateTime) {
        return formatDateTime(dateTime.getMillis());
    }

    public static String formatPastEventTime(DateTime past, DateTime now) {
        return formatPastEventTime(past.getMillis(), now.getMillis());
    }

    private static native String formatDate(int year, int month, int day);
    private static native long doParseDate(String string);
    private static native String formatDateTime(long timestamp);
    private static native String formatPastEventTime(long past, long now);
	private static native String formatProjectDate(int year, int month, int day, long dayOffset);
	
}
