/*
 * Packs events into stacked rows so that no two events in a row overlap. Each event goes into the
 * first row that accepts it, searching from a start row, and a new row is appended if none fits.
 * Once all events are added, complete shifts every event by the same amount.
 */
package com.cytefen.android.activity.sheet.viewmodel.calendar;

import java.util.ArrayList;
import java.util.List;

public final class CalendarLayout
{
    public void add(CalendarEvent bar, int parentRowIndex)
    {
        // Determine parent row in case there is one
        int startRowIndex = 0;
        // The parent is matched as grid row index + 1, so a value of 0 or below means no parent.
        // Example: parentRowIndex 5 matches an event with grid row 4; if that event sits in layout
        // row 2, placement starts at row 3. With no match, placement starts at row 0.
        if (parentRowIndex > 0)
        {
            boolean done = false;
            for (int i = 0; i < m_rows.size() && !done; i++)
            {
                CalendarRow row = m_rows.get(i);
                for (int j = 0; j < row.size(); j++)
                {
                    if (row.get(j).getGridRowIndex() + 1 == parentRowIndex)
                    {
                        startRowIndex = i + 1;
                        done = true;
                        break;
                    }
                }
            }
        }

        // Try to add to an existing row
        for (int i = startRowIndex; i < m_rows.size(); i++)
        {
            CalendarRow row = m_rows.get(i);
            if (row.addEventIfPossible(bar))
            {
                return;
            }
        }

        // The new row is appended last, below every existing row.
        m_rows.add(new CalendarRow(bar));
    }

    public void complete(int lowestStart)
    {
        for (int i = 0; i < m_rows.size(); i++)
        {
            m_rows.get(i).complete(lowestStart);
        }
    }

    public CalendarRow getRow(int i)
    {
        return m_rows.get(i);
    }

    public int getRowCount()
    {
        return m_rows.size();
    }

    public final List<CalendarRow> m_rows = new ArrayList<>();
}
