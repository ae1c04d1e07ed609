/*
 * Supplies x-axis label strings for a bar or line chart, ellipsizing each configured label to a
 * tenth of the chart's measured width. The results are cached by axis entry value and rebuilt only
 * when the axis entry count changes and the chart has a nonzero measured width.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Rect;
import android.text.TextPaint;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;

public class HorizontalAxisFormat extends VerticalAxisFormat {
    public final TextPaint m_textPaint;
    public final Rect m_bound;

    public HorizontalAxisFormat(BarLineChartBase chart, String[] labels) {
        super(chart, labels);
        m_textPaint = new TextPaint();
        m_bound = new Rect();
    }

    public float getMaximumLabelWidth(AxisBase axisBase) {
        return m_chart.getMeasuredWidth() * 0.1F;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // While the width is still 0, the entry count is left unchanged, so a later call rebuilds
        // the cache. The paint is copied from the axis renderer so that measuring matches the
        // drawn labels, and 600 pixels of width give a 60-pixel limit.
        if (getLastEntryCount() != axis.mEntryCount && m_chart.getMeasuredWidth() != 0) {
            setLastEntryCount(axis.mEntryCount);
            m_labelsMap.clear();

            m_textPaint.set(m_chart.getRendererXAxis().getPaintAxisLabels());
            String[] ellipsized = ChartUtils.ellipseText(
                    m_textPaint, m_bound, m_labels, getMaximumLabelWidth(axis), false);

            // The i-th entry value gets the i-th label, capped by the shortest of the three
            // lengths; values with no label show as an empty string.
            int len = Math.min(Math.min(axis.mEntries.length, axis.mEntryCount), ellipsized.length);
            for (int i = 0; i < len; i++) {
                m_labelsMap.put(axis.mEntries[i], ellipsized[i]);
            }
        }

        String label = m_labelsMap.get(value);
        return label == null ? "" : label;
    }
}
