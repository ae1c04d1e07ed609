package com.cytefen.android.activity.sheet.viewmodel;

import com.cytefen.android.activity.sheet.viewmodel.gantt.ProjectTimeCoordinate;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Calculate the time span as the model for ProjectTimeViewModel
 * - The min date is used as the start date of the span
 * - The max end date is used as right extent
 */
public final class ProjectTimeSpanAccumulator
{
    /**
     * Today's date when the accumulator is created. Offsets from getOffset and the ints passed to
     * add are measured from it.
     */
    public final LocalDate m_baseDate = new LocalDate();
    public LocalDate m_minDate = null;
    /**
     * Start at MIN_VALUE so the first add always replaces it.
     */
    public int m_rightExtent = Integer.MIN_VALUE;

    public ProjectTimeSpanAccumulator()
    {
    }

    public void add(LocalDate startDate, ProjectTimeCoordinate end)
    {
        if (m_minDate == null || m_minDate.compareTo(startDate) > 0)
        {
            m_minDate = startDate;
        }
        if (end.getValue() > m_rightExtent)
        {
            // The comparison uses the unrounded value, but the stored extent is rounded up, e.g.
            // 7.2 becomes 8.
            m_rightExtent = (int) Math.ceil(end.getValue());
        }
    }

    public void add(LocalDate startDate, int endOffset)
    {
        if (m_minDate == null || m_minDate.compareTo(startDate) > 0)
        {
            m_minDate = startDate;
        }
        if (endOffset > m_rightExtent)
        {
            m_rightExtent = endOffset;
        }
    }

    public int getOffset(LocalDate start)
    {
        return Days.daysBetween(m_baseDate, start).getDays();
    }

    /**
     * Call once, after all adds and before getResult. A second call would add the offset again.
     * Returns how many days the base date lies after the min date, e.g. a min date 3 days earlier
     * with extent 10 gives extent 13 and returns 3.
     */
    public int complete()
    {
        // Nothing was added: fall back to the base date and a 0 date offset
        int newMinDateOffset = 0;
        if (m_minDate == null)
        {
            m_minDate = m_baseDate;
            m_rightExtent = 0;
        }
        else if (!m_minDate.equals(m_baseDate))
        {
            // If min date is different from base date, the right extent grows by the delta between min and base date
            newMinDateOffset = Days.daysBetween(m_minDate, m_baseDate).getDays();
            // Rebases the extent from the base date onto the min date. A min date after the base
            // gives a negative delta and shrinks it.
            m_rightExtent += newMinDateOffset;
        }
        return newMinDateOffset;
    }

    public ProjectTimeSpan getResult()
    {
        return new ProjectTimeSpan(m_minDate, m_rightExtent);
    }
}
