/*
 * Wraps a native project calendar whose work-week settings and holidays are passed to the native
 * side at construction and read back through native getters. Holidays cross the boundary as
 * millisecond longs at UTC midnight. longArrayFromLocalDateArray encodes them and getHolidays
 * decodes them, both in UTC, so a date round-trips unchanged.
 */
package com.cytefen.smsheet;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public final class ProjectCalendar extends NativeObject
{
  public native int getStartDayOfWeek();
  public native int getStartMonthOfYear();
  public native int getWorkdayDuration();
  public native int getWorkdays();

  public LocalDate[] getHolidays()
  {
    final long[] holidays = getHolidaysAsLongs();
    final int holidayCount = holidays.length;
    final LocalDate[] result = new LocalDate[holidayCount];

    for (int i = 0; i < holidayCount; ++i)
      result[i] = new LocalDate(holidays[i], DateTimeZone.UTC);

    return result;
  }

  public float getPartialDayProportion(LocalDateTime when)
  {
    long longWhen = 0;

    // A null time is sent to the native side as 0 instead of being converted.
    if (when != null) longWhen = longFromLocalDateTime(when);

    return getPartialDayProportion(longWhen);
  }

  @Override
  public native void destroy();

  private ProjectCalendar(long nativeHandle)
  {
    super(nativeHandle);
  }

  public ProjectCalendar(int startDayOfWeek,int startMonthOfYear,int workdayDuration,int workdays,LocalDate[] holidays)
  {
    super(constructor(startDayOfWeek,startMonthOfYear,workdayDuration,workdays,longArrayFromLocalDateArray(holidays)));
  }

  public static long[] longArrayFromLocalDateArray(LocalDate[] localDates)
  {
    // A null array yields an empty one, so the public constructor treats null holidays as none; a
    // null element inside the array throws NullPointerException.
    if (localDates == null) return new long[0];

    final int arrayLength = localDates.length;
    final long[] longs = new long[arrayLength];

    for (int i = 0; i < arrayLength; ++i)
      longs[i] = localDates[i].toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();

    return longs;
  }

  private static native long constructor(int startDayOfWeek,int startMonthOfYear,int workdayDuration,int workdays,long[] holidays);
  private native long[] getHolidaysAsLongs();
  private native float getPartialDayProportion(long nativeDateTime);
  private static native long longFromLocalDateTime(LocalDateTime localDateTime);
}
