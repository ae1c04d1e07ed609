/*
 * Draws a gantt chart's date header, and the day backgrounds, grid lines and today marker below
 * it, onto an Android Canvas. setModel must supply a TimelineCache before any drawing, because
 * every painter reads calendar units and labels from m_cache and from the widths setModel
 * measures. draw picks the header or headerless path. Both paths ask determineScaleType for the
 * finest pair of units whose labels fit the scale's day width, call the matching unit painters
 * with row bounds, and finish with drawToday. TimelineScale converts between day numbers and x
 * positions throughout, and m_gridLineOffset pulls each unit's right edge left by half a grid
 * line.
 */
package com.cytefen.android.activity.sheet.view.timeline;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.cytefen.android.activity.sheet.viewmodel.Timeline;
import com.cytefen.android.util.SizedTextPaint;

/**
 * Utility class for drawing the gantt timeline.
 */
public final class TimelineDisplay
{
    public final TimelineScale m_drawScale;
    public final TimelineSettings m_settings;
    public final SizedTextPaint m_timelinePaint;
    public final Paint m_timelineBackgroundPaint;
    public final Paint m_holidayPaint;
    public final Paint m_nonWorkingDayPaint;
    public final Paint m_normalDayPaint;
    public final Paint m_todayPaint;
    public final Paint m_gridPaint;
    public final Paint m_heavyGridPaint;

    public final Path m_todayPath;

    public int m_minWeekdayStringWidth;
    public int m_minTwoHourStringWidth;
    public double m_hoursInWorkingDay;

    /**
     * Half the grid width, subtracted from every unit's right edge and from the today line's x.
     */
    public final float m_gridLineOffset;

    public TimelineCache m_cache;

    /**
     * Each constant names the upper header unit and then the lower one. isTwoPart is false only
     * for Years, which fills both header rows with one unit, and drawWithHeader draws the
     * separator line only for two-part types.
     */
    public enum ScaleType {
        DaysHours(true),
        WeeksDays(true),
        MonthsWeeks(true),
        QuartersMonths(true),
        YearsQuarters(true),
        Years(false);

        public final boolean isTwoPart;

        ScaleType(boolean isTwoPart) {
            this.isTwoPart = isTwoPart;
        }
    }

    /**
     * Colours, font size and dash pattern are read once here, so changed settings show only in a
     * new TimelineDisplay.
     */
    public TimelineDisplay(TimelineSettings settings, TimelineScale drawScale)
    {
        m_settings = settings;
        m_drawScale = drawScale;

        m_timelinePaint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        m_timelinePaint.setTextAlign(Paint.Align.CENTER);
        m_timelinePaint.setColor(settings.getTimelineTextColor());
        m_timelinePaint.setTextSize(settings.getTimelineFontSize());

        m_timelineBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_timelineBackgroundPaint.setColor(settings.getTimelineBackgroundColor());

        m_holidayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_holidayPaint.setColor(settings.getHolidayColor());

        m_nonWorkingDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_nonWorkingDayPaint.setColor(settings.getNonWorkingDayColor());

        m_normalDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_normalDayPaint.setColor(settings.getBackgroundColor());

        m_todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_todayPaint.setColor(settings.getTodayLineColor());
        m_todayPaint.setStyle(Paint.Style.STROKE);
        // Dash intervals come from settings with phase 0, so the pattern starts at y = 0, where
        // drawToday begins its path.
        m_todayPaint.setPathEffect(new DashPathEffect(settings.getTodayDashPattern(), 0));

        m_gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_gridPaint.setColor(settings.getGridLineColor());

        m_heavyGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_heavyGridPaint.setColor(settings.getHeavyGridLineColor());

        m_todayPath = new Path();

        // Casting before dividing keeps the half: a grid width of 3 gives 1.5, not 1.
        m_gridLineOffset = (float) settings.getGridWidth() / 2;
    }

    /**
     * Stores the cache and derives the label widths that determineScaleType compares against. A
     * null cache zeroes all three values.
     */
    public void setModel(TimelineCache cache, double hoursInWorkingDay) {
        m_cache = cache;
        if (m_cache != null) {
            m_hoursInWorkingDay = hoursInWorkingDay;
            m_minWeekdayStringWidth = (int) m_cache.measureWeekdays(m_timelinePaint);
            m_minTwoHourStringWidth = (int) m_cache.measureHours(m_timelinePaint);

            // A full weekday label spans a whole day, so its width is converted to a
            // per-two-hour-slot share: names needing 160 px in an 8-hour day give 160 * 2 / 8 = 40
            // px. The larger of this and the widest hour label is kept.
            int twoHoursWidth = (int) (m_cache.measureWeekdayFullNames(m_timelinePaint) * 2 / m_hoursInWorkingDay);
            if (twoHoursWidth > m_minTwoHourStringWidth) {
                m_minTwoHourStringWidth = twoHoursWidth;
            }
        } else {
            m_hoursInWorkingDay = 0;
            m_minWeekdayStringWidth = 0;
            m_minTwoHourStringWidth = 0;
        }
    }

    public void draw(Canvas canvas, int left, int top, int right, int bottom, int today, boolean showHeader) {
        if (showHeader) {
            drawWithHeader(canvas, left, top, right, bottom, today);
        }
        else {
            drawWithNoHeader(canvas, left, top, right, bottom, today);
        }
    }

    /**
     * Tests scales from finest to coarsest and returns the first whose labels fit. For example,
     * with a 30 px day, a 40 px weekday minimum and a 150 px week minimum, days fail (30 < 40) but
     * weeks pass (210 ≥ 150), giving MonthsWeeks.
     */
    public final ScaleType determineScaleType()
    {
        // this formula is as follows:
        // 1. make sure we have sufficient inter-hour width for the hour text
        // 2. hours are shown in 2-hour units, so the width of one unit is 2 * day_width / working_day_length
        final float dayWidth = m_drawScale.getPhysicalDayWidth();

        // The > 2 guard rules out DaysHours when the working-day length is 0, as setModel stores
        // for a null cache, or when a day holds only one two-hour slot.
        if (m_hoursInWorkingDay > 2 && dayWidth * 2 / m_hoursInWorkingDay >= m_minTwoHourStringWidth) {
            return ScaleType.DaysHours;
        }
        else if (dayWidth >= m_minWeekdayStringWidth) {
            return ScaleType.WeeksDays;
        }
        else if (dayWidth * 7 >= m_settings.getMinWeekStringWidth()) {
            return ScaleType.MonthsWeeks;
        }
        else if (dayWidth * 28 >= m_settings.getMinMonthStringWidth()) {
            return ScaleType.QuartersMonths;
        }
        else if (dayWidth * 28 * 3 >= m_settings.getMinQuarterStringWidth()) {
            return ScaleType.YearsQuarters;
        }
        else {
            return ScaleType.Years;
        }
    }

    /**
     * Fills a two-row header band from top to top + 2 * rowHeight, then draws the unit pair. The
     * lower unit's grid lines, and for day units their backgrounds, run on down to bottom.
     */
    public final void drawWithHeader(final Canvas canvas, final int left, final int top, final int right, final int bottom, final int today)
    {
        final int gridWidth = m_settings.getGridWidth();

        // assumes top row has same height as bottom row
        final int rowHeight = m_settings.getTimelineRowHeight();
        final int middleY = top + rowHeight;
        // Upper-row text and upper-unit lines stop gridWidth above the separator at middleY.
        final int middleYWithOffset = middleY - gridWidth;

        // Floor and ceil widen the fractional edge dates to whole days, so partly visible days at
        // either edge are included.
        final int firstVisibleDate = (int) Math.floor(m_drawScale.getDateForPhysicalX(left));
        final int lastVisibleDate = (int) Math.ceil(m_drawScale.getDateForPhysicalX(right));

        canvas.drawRect(left, top, right, top + rowHeight * 2, m_timelineBackgroundPaint);

        final ScaleType scaleType = determineScaleType();
        switch (scaleType) {
            case DaysHours:
                // Day labels sit in the top row and day backgrounds start below the header. Day
                // grid lines run from top to bottom, crossing both rows, and the hour text fills
                // the second row.
                drawDays(canvas, firstVisibleDate, lastVisibleDate, true, top, middleYWithOffset, top + rowHeight * 2, bottom);
                drawHours(canvas, firstVisibleDate, lastVisibleDate, middleY, top + rowHeight * 2, bottom);
                break;
            case WeeksDays:
                // Upper-unit lines end at middleYWithOffset, while the lower unit's lines reach
                // bottom. The same split holds for each two-part case below.
                drawWeeks(canvas, firstVisibleDate, lastVisibleDate, top, middleYWithOffset, middleYWithOffset);
                drawDays(canvas, firstVisibleDate, lastVisibleDate, false, middleY, top + rowHeight * 2, top + rowHeight * 2, bottom);
                break;
            case MonthsWeeks:
                drawMonths(canvas, firstVisibleDate, lastVisibleDate, top, middleYWithOffset, middleYWithOffset);
                drawWeeks(canvas, firstVisibleDate, lastVisibleDate, middleY, top + rowHeight * 2, bottom);
                break;
            case QuartersMonths:
                drawQuarters(canvas, firstVisibleDate, lastVisibleDate, top, middleYWithOffset, middleYWithOffset);
                drawMonths(canvas, firstVisibleDate, lastVisibleDate, middleY, top + rowHeight * 2, bottom);
                break;
            case YearsQuarters:
                drawYears(canvas, firstVisibleDate, lastVisibleDate, top, middleYWithOffset, middleYWithOffset);
                drawQuarters(canvas, firstVisibleDate, lastVisibleDate, middleY, top + rowHeight * 2, bottom);
                break;
            case Years:
                drawYears(canvas, firstVisibleDate, lastVisibleDate, top, top + rowHeight * 2, bottom);
                break;
            default:
                break;
        }

        if (scaleType.isTwoPart) {
            canvas.drawLine(left, middleY, right, middleY, m_gridPaint);
        }

        // Drawn last so the today line lies over backgrounds and grid lines.
        drawToday(canvas, firstVisibleDate, lastVisibleDate, today, bottom);
    }

    /**
     * Passes equal top and bottom text bounds, which makes every painter skip its labels. Only the
     * finer unit of each pair is drawn (years for Years), so the body gets lines and backgrounds
     * without text.
     */
    public final void drawWithNoHeader(final Canvas canvas, final int left, final int top, final int right, final int bottom, final int today)
    {
        final int firstVisibleDate = (int) Math.floor(m_drawScale.getDateForPhysicalX(left));
        final int lastVisibleDate = (int) Math.ceil(m_drawScale.getDateForPhysicalX(right));

        final ScaleType scaleType = determineScaleType();
        switch (scaleType) {
            case DaysHours:
                drawDays(canvas, firstVisibleDate, lastVisibleDate, true, top, top, top, bottom);
                drawHours(canvas, firstVisibleDate, lastVisibleDate, top, top, bottom);
                break;
            case WeeksDays:
                drawDays(canvas, firstVisibleDate, lastVisibleDate, false, top, top, top, bottom);
                break;
            case MonthsWeeks:
                drawWeeks(canvas, firstVisibleDate, lastVisibleDate, top, top, bottom);
                break;
            case QuartersMonths:
                drawMonths(canvas, firstVisibleDate, lastVisibleDate, top, top, bottom);
                break;
            case YearsQuarters:
                drawQuarters(canvas, firstVisibleDate, lastVisibleDate, top, top, bottom);
                break;
            case Years:
                drawYears(canvas, firstVisibleDate, lastVisibleDate, top, top, bottom);
                break;

        }

        drawToday(canvas, firstVisibleDate, lastVisibleDate, today, bottom);
    }

    /**
     * Draws only when today lies in the visible whole-day range. The line starts at y = 0, not at
     * any top bound, and is shifted left by m_gridLineOffset, so it sits on the grid line at
     * today's left edge.
     */
    public final void drawToday(final Canvas canvas, final int firstVisibleDate, final int lastVisibleDate, final int today, final float bottom)
    {
        if (today >= firstVisibleDate && today <= lastVisibleDate)
        {
            final float offsetX = m_drawScale.getPhysicalXForDate(today) - m_gridLineOffset;
            m_todayPath.rewind();
            m_todayPath.moveTo(offsetX, 0);
            m_todayPath.lineTo(offsetX, bottom);
            canvas.drawPath(m_todayPath, m_todayPaint);
        }
    }

    /**
     * Splits each visible day into two-hour slots, one per entry in the cache's hour labels, and
     * draws each slot's label and the line between slots.
     */
    public final void drawHours(Canvas canvas, final int firstVisibleDate, final int lastVisibleDate, final float topTextY, final float bottomTextY, final float bottom)
    {
        final String[] hours = m_cache.getHours();
        // Fraction of a day one two-hour slot spans: 2 / 8 = 0.25 for an 8-hour working day.
        final double timelineHourInDay = 2 / m_hoursInWorkingDay;
        for (int counter = firstVisibleDate; counter <= lastVisibleDate; ++counter) {
            for (int offset = 0; offset < hours.length; ++offset) {
                double offsetInDay = timelineHourInDay * offset;
                // The last slot is forced to end at 1, the next day's start, so the slots close at
                // the day boundary.
                double nextOffsetInDay = offset + 1 == hours.length ? 1 : offsetInDay + timelineHourInDay;

                final float startOfDay = m_drawScale.getPhysicalXForDate((float) (counter + offsetInDay));
                final float endOfDay = m_drawScale.getPhysicalXForDate((float) (counter + nextOffsetInDay)) - m_gridLineOffset;

                // A null label leaves its slot blank, and equal text bounds mean there is no
                // header row to write in.
                if (topTextY != bottomTextY && hours[offset] != null) {
                    m_timelinePaint.drawTextInRect(canvas, hours[offset], startOfDay, topTextY, endOfDay, bottomTextY);
                }
                // The last slot's end is the day boundary, whose line drawDays draws.
                if (offset != hours.length - 1) {
                    canvas.drawLine(endOfDay, topTextY, endOfDay, bottom, m_gridPaint);
                }
            }
        }
    }

    /**
     * For each day from firstVisibleDate to one past lastVisibleDate, draws three things. Its
     * label goes in the top band when topStartY differs from topEndY. Its background runs from
     * backgroundStartY to bottomEndY, and its right-edge line from topStartY to bottomEndY.
     */
    public final void drawDays(final Canvas canvas, final int firstVisibleDate, final int lastVisibleDate, final boolean datesInDays, final float topStartY, final float topEndY, final float backgroundStartY, final float bottomEndY)
    {
        for (int counter = firstVisibleDate; counter <= lastVisibleDate + 1; ++counter)
        {
            final int day = counter;

            final float startOfDay = m_drawScale.getPhysicalXForDate(day);
            final float endOfDay = m_drawScale.getPhysicalXForDate(day + 1) - m_gridLineOffset;

            final int weekdayIndex = m_cache.getWeekdayIndexForDay(day);
            final TimelineCache.Weekday weekday = m_cache.getWeekdays()[weekdayIndex];

            String dayLabel = null;
            if (topStartY != topEndY) {
                if (datesInDays) {
                    final Timeline.Unit month = m_cache.getMonthForDay(day);
                    // formattedFullNames is indexed by the day's zero-based offset in its month,
                    // so day = month.start + 4 reads entry 4.
                    dayLabel = weekday.formattedFullNames[day - month.start];
                } else {
                    dayLabel = weekday.name;
                }
                m_timelinePaint.drawTextInRect(canvas, dayLabel, startOfDay, topStartY, endOfDay, topEndY);
            }

            // The background is painted before the grid line so that it does not cover the line.
            final Paint fillPaint = drawDayBackground(canvas, backgroundStartY, bottomEndY, day, startOfDay, endOfDay, weekday);
            drawDayGridLine(canvas, topStartY, bottomEndY, endOfDay, weekdayIndex, dayLabel, fillPaint);
        }
    }

    /**
     * Holiday colour wins over non-working day, which wins over normal. The method returns the
     * paint it used. Each rect starts one pixel left of startOfDay and ends at endOfDay, already
     * m_gridLineOffset short of the next day.
     */
    public final Paint drawDayBackground(final Canvas canvas, final float topY, final float bottom, final int day, final float startOfDay, final float endOfDay, final TimelineCache.Weekday weekday) {
        final Paint fillPaint;
        // paint background
        if (m_cache.isHoliday(day)) {
            canvas.drawRect(startOfDay - 1, topY, endOfDay, bottom, m_holidayPaint);
            fillPaint = m_holidayPaint;
        }
        else if (!weekday.isWorkday) {
            canvas.drawRect(startOfDay - 1, topY, endOfDay, bottom, m_nonWorkingDayPaint);
            fillPaint = m_nonWorkingDayPaint;
        }
        else {
            canvas.drawRect(startOfDay - 1, topY, endOfDay, bottom, m_normalDayPaint);
            fillPaint = m_normalDayPaint;
        }
        return fillPaint;
    }

    public final void drawDayGridLine(Canvas canvas, float topY, float bottom, float endOfDay, int weekdayIndex, String dayLabel, Paint fillPaint) {
        // the last weekday of the week gets the heavy line
        Paint gridPaint = weekdayIndex != 6 ? m_gridPaint : m_heavyGridPaint;
        canvas.drawLine(endOfDay, topY, endOfDay, bottom, gridPaint);
    }

    /**
     * Weeks are seven-day spans from the cache's week start. Each pass labels [counter, counter +
     * 7) and draws its right-edge line. If the first visible date's week starts on day 100,
     * drawing starts at day 93.
     */
    public final void drawWeeks(final Canvas canvas, final int firstVisibleDate, final int lastVisibleDate, final float topY, final float bottomY, final float bottom)
    {
        // start one week before and end one week after the visible weeks
        final int lastWeekStart = m_cache.getStartOfWeekForDay(lastVisibleDate) + 7;
        for (int counter = m_cache.getStartOfWeekForDay(firstVisibleDate) - 7; counter <= lastWeekStart; counter += 7)
        {
            final float startOfWeek = m_drawScale.getPhysicalXForDate(counter);
            final float endOfWeek = m_drawScale.getPhysicalXForDate(counter + 7) - m_gridLineOffset;

            if (topY != bottomY) {
                String weekString = m_cache.getWeekNameForDay(counter);
                m_timelinePaint.drawTextInRect(canvas, weekString, startOfWeek, topY, endOfWeek, bottomY);
            }
            canvas.drawLine(endOfWeek, topY, endOfWeek, bottom, m_gridPaint);
        }
    }

    /**
     * Starts from the day before the first visible month, so the month before it is drawn too, and
     * then steps on via end + 1. The do-while test runs after drawing, so the first month starting
     * after lastVisibleDate is drawn as well. For example, with months 0–30 and 31–58 and
     * firstVisibleDate 40, counter begins at 30 and the first month drawn is 0–30.
     */
    public final void drawMonths(final Canvas canvas, int firstVisibleDate, final int lastVisibleDate, final float topY, final float bottomY, final float bottom)
    {
        int counter = m_cache.getMonthForDay(firstVisibleDate).start - 1;
        Timeline.Unit month;
        do {
            month = m_cache.getMonthForDay(counter);
            counter = month.end + 1;

            final float startOfMonth = m_drawScale.getPhysicalXForDate(month.start);
            // The right edge is the x of the day after month.end, so a month 31–58 ends at x(59)
            // minus half the grid width.
            final float endOfMonth = m_drawScale.getPhysicalXForDate(counter) - m_gridLineOffset;

            if (topY != bottomY) {
                m_timelinePaint.drawTextInRect(canvas, month.name, startOfMonth, topY, endOfMonth, bottomY);
            }

            canvas.drawLine(endOfMonth, topY, endOfMonth, bottom, m_gridPaint);
        }
        while (month.start <= lastVisibleDate);
    }

    /**
     * Same walk as drawMonths over quarters: from one quarter before the first visible one through
     * the first quarter starting after lastVisibleDate.
     */
    public final void drawQuarters(final Canvas canvas, int firstVisibleDate, final int lastVisibleDate, final float topY, final float bottomY, final float bottom)
    {
        int counter = m_cache.getQuarterForDay(firstVisibleDate).start - 1;
        Timeline.Unit quarter;
        do {
            quarter = m_cache.getQuarterForDay(counter);
            counter = quarter.end + 1;

            final float startOfQuarter = m_drawScale.getPhysicalXForDate(quarter.start);
            final float endOfQuarter = m_drawScale.getPhysicalXForDate(counter) - m_gridLineOffset;

            if (topY != bottomY) {
                m_timelinePaint.drawTextInRect(canvas, quarter.name, startOfQuarter, topY, endOfQuarter, bottomY);
            }

            canvas.drawLine(endOfQuarter, topY, endOfQuarter, bottom, m_gridPaint);
        }
        while (quarter.start <= lastVisibleDate);
    }

    /**
     * Same walk as drawMonths over years, with the same extra year drawn at each end.
     */
    public final void drawYears(final Canvas canvas, int firstVisibleDate, final int lastVisibleDate, final float topY, final float bottomY, final float bottom)
    {
        int counter = m_cache.getYearForDay(firstVisibleDate).start - 1;
        Timeline.Unit year;
        do {
            year = m_cache.getYearForDay(counter);
            counter = year.end + 1;

            final float startOfYear = m_drawScale.getPhysicalXForDate(year.start);
            final float endOfYear = m_drawScale.getPhysicalXForDate(counter) - m_gridLineOffset;

            if (topY != bottomY) {
                m_timelinePaint.drawTextInRect(canvas, year.name, startOfYear, topY, endOfYear, bottomY);
            }

            canvas.drawLine(endOfYear, topY, endOfYear, bottom, m_gridPaint);
        }
        while (year.start <= lastVisibleDate);
    }
}
