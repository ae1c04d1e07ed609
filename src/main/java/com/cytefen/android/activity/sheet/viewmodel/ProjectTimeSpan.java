/*
 * Immutable pair of a start date and a whole-number right extent, which getTotalDuration returns
 * unchanged.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import org.joda.time.LocalDate;

public final class ProjectTimeSpan
{
    public final LocalDate m_startDate;
    public final int m_rightExtent;

    public ProjectTimeSpan(LocalDate startDate, int rightExtent)
    {
        m_startDate = startDate;
        m_rightExtent = rightExtent;
    }

    public LocalDate getStartDate()
    {
        return m_startDate;
    }

    public int getTotalDuration()
    {
        return m_rightExtent;
    }
}
