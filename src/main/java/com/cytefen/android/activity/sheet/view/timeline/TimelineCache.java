/*
 * Holds calendar labels and date math for a timeline whose days are counted as offsets from the
 * time span's start date. The constructor loads month, week and quarter labels from resources.
 * initialize must run before any lookup, since it sets the base date, week layout, hour labels and
 * fiscal first month, and empties every cache. Week, month, quarter and year lookups work their
 * range out from the base date on first request and memoize the result. The measure methods return
 * the widest label in whole pixels for layout.
 */
package com.cytefen.android.activity.sheet.view.timeline;

import android.content.res.Resources;
import android.graphics.Paint;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.viewmodel.ProjectTimeSpan;
import com.cytefen.android.activity.sheet.viewmodel.Timeline;
import com.cytefen.android.util.MathUtil;
import com.cytefen.smsheet.ProjectCalendar;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.field.AbstractReadableInstantFieldProperty;

public final class TimelineCache
{
    public final Resources m_resources;
    public final Timeline m_monthsTimeline;
    public final Timeline m_quartersTimeline;
    public final Timeline m_yearsTimeline;
    public final TIntObjectMap<String> m_weekNames;
    public final TIntSet m_holidays;

    /**
     * Seven entries ordered from the calendar's first day of the week; all are null until
     * initialize fills them.
     */
    public final Weekday[] m_weekdays;

    // Displayed two-hour names.
    public String[] m_hours;

    public final String[] m_months;
    public final String[] m_monthsWeeks;
    public final String[] m_quarters;

    public LocalDate m_baseDate;
    /**
     * Position of the span's start date within the week, in the range 0 to 6.
     */
    public int m_baseDayOfWeek;
    public int m_firstMonthOfYear;

    public TimelineCache(Resources res)
    {
        m_resources = res;

        m_weekdays = new Weekday[7];

        m_months = res.getStringArray(R.array.gantt_months);
        m_monthsWeeks = res.getStringArray(R.array.gantt_month_week);

        m_quarters = new String[4];
        for (int i = 0; i < m_quarters.length; ++i)
        {
            m_quarters[i] = m_resources.getString(R.string.gantt_quarter_format, i + 1);
        }

        m_monthsTimeline = new Timeline();
        m_quartersTimeline = new Timeline();
        m_yearsTimeline = new Timeline();

        m_weekNames = new TIntObjectHashMap<String>();
        m_holidays = new TIntHashSet();
    }

    public void initialize(ProjectCalendar calendar, ProjectTimeSpan span, double hoursInWorkingDay)
    {
        m_baseDate = span.getStartDate();

        // A start day of 0 is treated as 1.
        int weekStartDay = calendar.getStartDayOfWeek();
        // weekStartDay is subtracted from LocalDate.getDayOfWeek (Monday is 1, Sunday is 7), so it
        // must use the same 1 to 7 numbering.
        if (weekStartDay == 0)
            weekStartDay = 1;

        // baseDayOfWeek is the index of the start day of the time span, where
        // index is from [0 .. 7).
        m_baseDayOfWeek = MathUtil.mod(m_baseDate.getDayOfWeek() - weekStartDay, 7);

        final CharSequence[] days = m_resources.getStringArray(R.array.gantt_days_of_week);
        final CharSequence[] daysFmt = m_resources.getStringArray(R.array.gantt_days_of_week_full_name_format);
        int workdays = calendar.getWorkdays();
        if (workdays == 0)
            workdays = 31; // bit mask of the first five days

        m_hours = generate2HourNames(hoursInWorkingDay);

        // create the weekday array starting with the first day of the week
        for (int i = 0, wd = weekStartDay - 1; i < 7; ++i, ++wd)
        {
            wd = MathUtil.mod(wd, 7);
            String day = (String) days[wd];
            String dayFmt = (String) daysFmt[wd];
            boolean isWeekday = (workdays & (1 << wd)) != 0;
            m_weekdays[i] = new Weekday(day, dayFmt, isWeekday);
        }

        // A start month of 0 is treated as January (1).
        m_firstMonthOfYear = calendar.getStartMonthOfYear();
        if (m_firstMonthOfYear == 0)
            m_firstMonthOfYear = 1;

        // Cached units are offsets from the previous base date, so they are invalid once
        // m_baseDate changes.
        m_monthsTimeline.clear();
        m_quartersTimeline.clear();
        m_yearsTimeline.clear();
        m_weekNames.clear();

        m_holidays.clear();
        LocalDate[] holidays = calendar.getHolidays();
        if (holidays != null)
        {
            for (LocalDate date : holidays)
            {
                // Holidays are stored as day offsets from the span start; dates before the start
                // become negative offsets and still match negative dayIndex values.
                m_holidays.add(Days.daysBetween(span.getStartDate(), date).getDays());
            }
        }
    }

    @SuppressWarnings("ResourceType")
    public float measureWeekdays(Paint paint)
    {
        final Weekday[] weekdays = m_weekdays;
        float maxWidth = 0, textWidth = 0;
        for (int i = 0; i < weekdays.length; ++i)
        {
            Weekday d = weekdays[i];
            if (d == null)
                continue;

            // Each width is rounded up to a whole pixel before it is compared.
            textWidth = (int) Math.ceil(paint.measureText(d.name));
            if (textWidth > maxWidth)
                maxWidth = textWidth;
        }
        return maxWidth;
    }

    @SuppressWarnings("ResourceType")
    public float measureWeekdayFullNames(Paint paint)
    {
        final Weekday[] weekdays = m_weekdays;
        float maxWidth = 0, textWidth = 0;
        for (int i = 0; i < weekdays.length; ++i)
        {
            Weekday d = weekdays[i];
            if (d == null)
                continue;

            // Every preformatted day-of-month variant is measured, because the width changes with
            // the number put into the format.
            for (int j = 0; j < d.formattedFullNames.length; j++)
            {
                String fmt = d.formattedFullNames[j];
                textWidth = (int) Math.ceil(paint.measureText(fmt));
                if (textWidth > maxWidth)
                    maxWidth = textWidth;
            }
        }
        return maxWidth;
    }

    @SuppressWarnings("ResourceType")
    public float measureHours(Paint paint)
    {
        // m_hours stays null until initialize has run.
        if (m_hours == null)
            return 0;

        float maxWidth = 0, textWidth = 0;
        for (int i = 0; i < m_hours.length; ++i)
        {
            String hour = m_hours[i];
            if (hour == null)
                continue;

            textWidth = (int) Math.ceil(paint.measureText(hour));
            if (textWidth > maxWidth)
                maxWidth = textWidth;
        }
        return maxWidth;
    }

    public String[] getHours()
    {
        return m_hours;
    }

    /**
     * @param dayIndex time span relative day index
     * @return [0-7) index of day of week
     */
    public int getWeekdayIndexForDay(int dayIndex)
    {
        // Example: with m_baseDayOfWeek 2, day 5 gives mod(7, 7) = 0, the first day of the week.
        return MathUtil.mod(m_baseDayOfWeek + dayIndex, 7);
    }

    /**
     * @return Returns an array of size 7, starting with the first day of the week
     */
    public Weekday[] getWeekdays()
    {
        return m_weekdays;
    }

    public int getStartOfWeekForDay(int dayIndex)
    {
        // Subtracts the day's position within its week; with m_baseDayOfWeek 2, day 5 maps to 5
        // and day 0 maps to -2, a week start before the span.
        return dayIndex - MathUtil.mod(m_baseDayOfWeek + dayIndex, 7);
    }

    public String getWeekNameForDay(int dayIndex)
    {
        final int weekStart = getStartOfWeekForDay(dayIndex);
        // Memoized per week start offset; the map is cleared by initialize.
        String weekName = m_weekNames.get(weekStart);
        if (weekName == null)
        {
            final LocalDate date = m_baseDate.plusDays(weekStart);

            // The month of the week's first day picks the format, and that day's day-of-month
            // number fills it.
            String weekFormat = m_monthsWeeks[date.getMonthOfYear() - 1];
            weekName = String.format(weekFormat, date.getDayOfMonth());
            m_weekNames.put(weekStart, weekName);
        }
        return weekName;
    }

    public Timeline.Unit getMonthForDay(int dayIndex)
    {
        Timeline.Unit month = m_monthsTimeline.getUnitContaining(dayIndex);
        if (month == null)
        {
            final LocalDate date = m_baseDate.plusDays(dayIndex);
            final AbstractReadableInstantFieldProperty property = date.dayOfMonth();
            // Goes back to the 1st of the month; example: day 10 falling on March 5 gives start 6
            // and end 6 + 31 - 1 = 36, both inclusive.
            final int start = dayIndex - (property.get() - 1);
            final int end = start + property.getMaximumValue() - 1;
            String monthName = m_months[date.getMonthOfYear() - 1];
            month = new Timeline.Unit(start, end, monthName);
            m_monthsTimeline.insertUnit(month);
        }

        return month;
    }

    public Timeline.Unit getQuarterForDay(int dayIndex)
    {
        Timeline.Unit quarter = m_quartersTimeline.getUnitContaining(dayIndex);
        if (quarter == null)
        {
            final LocalDate date = m_baseDate.plusDays(dayIndex);
            int month = date.getMonthOfYear();
            // index of the month within its quarter [0,3)
            final int monthOfQuarter = MathUtil.mod(month - m_firstMonthOfYear, 3);
            // zero-based quarter starting with the firstMonth
            final int quarterOfYear = MathUtil.mod(month - m_firstMonthOfYear, 12) / 3;

            // Moves to the 1st of the month, then back to the first month of the quarter; qtrEnd
            // is the exclusive first day after the quarter.
            LocalDate qtrStart = date.minusDays(date.getDayOfMonth() - 1);
            qtrStart = qtrStart.minusMonths(monthOfQuarter);
            final LocalDate qtrEnd = qtrStart.plusMonths(3);
            final int start = dayIndex - Days.daysBetween(qtrStart, date).getDays();
            // Subtracting 1 turns the exclusive qtrEnd into an inclusive end offset.
            final int end = dayIndex + Days.daysBetween(date, qtrEnd).getDays() - 1;

            String quarterName = m_quarters[quarterOfYear];
            quarter = new Timeline.Unit(start, end, quarterName);
            m_quartersTimeline.insertUnit(quarter);
        }
        return quarter;
    }

    public Timeline.Unit getYearForDay(int dayIndex)
    {
        Timeline.Unit year = m_yearsTimeline.getUnitContaining(dayIndex);
        if (year == null)
        {
            final LocalDate date = m_baseDate.plusDays(dayIndex);
            final AbstractReadableInstantFieldProperty property = date.dayOfYear();
            // getMaximumValue is 366 in leap years and 365 otherwise, so the range covers the
            // whole calendar year.
            final int start = dayIndex - (property.get() - 1);
            final int end = start + property.getMaximumValue() - 1;
            String yearName = Integer.toString(date.getYear());
            year = new Timeline.Unit(start, end, yearName);
            m_yearsTimeline.insertUnit(year);
        }

        return year;
    }

    public boolean isHoliday(int dayIndex)
    {
        return m_holidays.contains(dayIndex);
    }

    /**
     * Generates an array of two-hour names for a working day.
     * For instance, if hoursInWorkingDay equals 10, then the resulting array will contain
     * the following entries:
     * {2, 4, 6, 8, 10}
     * If hoursInWorkingDay is not exactly twice the number of entries, the last entry is null.
     *
     * @param hoursInWorkingDay Number of hours that make up a managed calendar day.
     * @return returns a String array with two-hour names
     */
    public final String[] generate2HourNames(double hoursInWorkingDay)
    {
        // Integer division after ceil counts the two-hour slots; 7.5 hours gives (8 + 1) / 2 = 4
        // entries and 10 hours gives 5.
        final int entries = ((int) Math.ceil(hoursInWorkingDay) + 1) / 2;
        String[] hours = new String[entries];
        for (short i = 0; i < hours.length; ++i)
        {
            hours[i] = String.valueOf(i * 2 + 2);
        }
        // When the day does not fill the last slot exactly, that slot is nulled; 7.5 or 9 hours
        // leave the last entry null, while 0 hours gives an empty array.
        if (hoursInWorkingDay != entries * 2)
        {
            hours[entries - 1] = null;
        }
        return hours;
    }

    public static final class Weekday
    {
        public final String name;
        public final boolean isWorkday;
        public final String[] formattedFullNames;

        public Weekday(String name, String fullNameFmt, boolean isWorkday)
        {
            this.name = name;
            this.isWorkday = isWorkday;

            // One string per day-of-month value from 1 to 31, each made by formatting fullNameFmt
            // with that number.
            this.formattedFullNames = new String[31];
            for (int i = 0; i < formattedFullNames.length; ++i)
            {
                this.formattedFullNames[i] = String.format(fullNameFmt, i + 1);
            }
        }
    }
}
