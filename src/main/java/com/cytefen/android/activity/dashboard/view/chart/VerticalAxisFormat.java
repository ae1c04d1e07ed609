/*
 * Formats axis values by looking them up in a map from axis entry positions to caller-supplied
 * labels. The map is rebuilt lazily inside getFormattedValue whenever the axis entry count differs
 * from the last count seen, so labels follow the axis's current entries by index.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.cytefen.android.util.Assume;

import gnu.trove.map.hash.TFloatObjectHashMap;

import java.util.Arrays;

class VerticalAxisFormat implements IAxisValueFormatter {

    protected final String[] m_labels;
    protected final TFloatObjectHashMap<String> m_labelsMap = new TFloatObjectHashMap<>();
    protected final BarLineChartBase m_chart;
    private int m_lastEntryCount;

    VerticalAxisFormat(BarLineChartBase chart, String[] labels) {
        Assume.notNull(labels);
        m_labels = Arrays.copyOf(labels, labels.length);

        Assume.notNull(chart);
        m_chart = chart;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cache is checked only against the entry count, which starts at 0; an axis with zero
        // entries on the first call therefore skips the rebuild and every value formats as "".
        if (getLastEntryCount() != axis.mEntryCount) {
            setLastEntryCount(axis.mEntryCount);
            m_labelsMap.clear();
            // rebuild the value-to-label map whenever the axis entries change
            for (int i = 0, size = Math.min(Math.min(axis.mEntries.length, axis.mEntryCount),
                    m_labels.length); i < size; i++) {
                m_labelsMap.put(axis.mEntries[i], m_labels[i]);
            }
        }
        final String result = m_labelsMap.get(value);
        // A value that matches no entry key exactly yields an empty label instead of null.
        return result == null ? "" : result;
    }

    protected int getLastEntryCount() {
        return m_lastEntryCount;
    }

    protected void setLastEntryCount(int lastEntryCount) {
        m_lastEntryCount = lastEntryCount;
    }
}
