/*
 * Maps axis values to caller-supplied labels by position: the first axis entry gets the first
 * label, and so on. The map is rebuilt only when the axis entry count changes, and any value not
 * found in it formats as an empty string.
 */
package com.cytefen.android.dashboards.view.chart;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.cytefen.android.util.Assume;

import gnu.trove.map.hash.TFloatObjectHashMap;

import java.util.Arrays;

/**
 * Value formatter that supports mapping for labels.
 */
public class VerticalAxisFormat extends ValueFormatter
{
    public final TFloatObjectHashMap<String> m_labelsMap = new TFloatObjectHashMap<>();
    public final BarLineChartBase m_chart;
    public final String[] m_labels;
    public int m_lastEntryCount;

    public VerticalAxisFormat(BarLineChartBase chart, String[] labels)
    {
        // Arrays.copyOf means later changes to the caller's array do not affect the labels.
        m_labels = Arrays.copyOf(Assume.notNull(labels), labels.length);
        m_chart = Assume.notNull(chart);
    }


    @Override
    public String getAxisLabel(float value, AxisBase axis)
    {
        int entryCount = getLastEntryCount();
        // The first call with a nonzero count always rebuilds, since m_lastEntryCount starts at 0.
        // With 5 entries and 3 labels, only the first three entries get labels.
        if (entryCount != axis.mEntryCount)
        {
            // Cache mapping for label
            setLastEntryCount(axis.mEntryCount);
            m_labelsMap.clear();
            for (int index = 0, size = Math.min(Math.min(axis.mEntries.length, axis.mEntryCount), m_labels.length); index < size; index++)
            {
                m_labelsMap.put(axis.mEntries[index], m_labels[index]);
            }
        }

        // The lookup matches exact float keys; a value that is not one of the cached entries gets
        // an empty label.
        String label = m_labelsMap.get(value);
        return label == null ? "" : label;
    }

    public int getLastEntryCount()
    {
        return m_lastEntryCount;
    }

    public void setLastEntryCount(int lastEntryCount)
    {
        m_lastEntryCount = lastEntryCount;
    }
}
