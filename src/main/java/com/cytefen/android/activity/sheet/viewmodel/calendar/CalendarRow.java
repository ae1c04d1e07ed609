/*
 * Keeps one layout row's events sorted by start index and accepts a new event only if its range
 * overlaps neither neighbour. Because the list stays sorted, a binary search finds the slot, and
 * only the two adjacent events need checking.
 */
package com.cytefen.android.activity.sheet.viewmodel.calendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CalendarRow
{
    public CalendarRow(CalendarEvent bar)
    {
        m_bars = new ArrayList<>(1);
        m_bars.add(bar);
    }

    public boolean addEventIfPossible(CalendarEvent bar)
    {
        int barIndex = Collections.binarySearch(m_bars, bar, s_eventsStartComparator);
        // The comparator treats equal starts as equal, so an event whose start matches an existing
        // one in this row is always rejected.
        if (barIndex >= 0)
        {
            return false;
        }

        // Compute insertion index
        int insertionIndex = -(barIndex + 1);

        // Check whether there's a bar to the left
        if (insertionIndex > 0)
        {
            CalendarEvent leftBar = m_bars.get(insertionIndex - 1);
            // Touching ranges are allowed: if the left event ends at 5, a new event starting at 5
            // fits, but one starting at 4 does not.
            if (leftBar.getEnd() > bar.getStart())
            {
                return false;
            }
        }

        // Check whether there's a bar to the right
        if (insertionIndex < m_bars.size())
        {
            CalendarEvent rightBar = m_bars.get(insertionIndex);
            // The same touching rule holds on the right: the new event may end exactly where the
            // right neighbour starts.
            if (bar.getEnd() > rightBar.getStart())
            {
                return false;
            }
        }

        // No overlap
        m_bars.add(insertionIndex, bar);
        return true;
    }

    public void complete(int lowestStart)
    {
        // Adds lowestStart to every start and end; a value of zero would change nothing, so the
        // loop is skipped.
        if (lowestStart != 0)
        {
            int barCount = m_bars.size();
            for (int i = 0; i < barCount; i++)
            {
                m_bars.get(i).shift(lowestStart);
            }
        }
    }

    public CalendarEvent get(int index)
    {
        return m_bars.get(index);
    }

    public int size()
    {
        return m_bars.size();
    }

    /**
     * Compares by start only, and the binary search depends on addEventIfPossible keeping the list
     * in this order.
     */
    public final static Comparator<CalendarEvent> s_eventsStartComparator = new Comparator<CalendarEvent>()
    {
        @Override
        public int compare(CalendarEvent lhs, CalendarEvent rhs)
        {
            int lhsStart = lhs.getStart();
            int rhsStart = rhs.getStart();

            if (lhsStart == rhsStart)
            {
                return 0;
            }

            return (lhsStart > rhsStart) ? 1 : -1;
        }
    };

    public final List<CalendarEvent> m_bars;
}
