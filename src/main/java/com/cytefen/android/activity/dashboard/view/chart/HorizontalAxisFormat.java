package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Rect;
import android.text.TextPaint;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;

/**
 * Formats the y-axis labels for the horizontal bar chart.
 *
 * Values for entries of the axis are not generated for horizontal bar chart as
 * for other charts, so in getFormattedValue() we have to save off the axis labels and assign them
 * to values we get.
 */
class HorizontalAxisFormat extends VerticalAxisFormat
{
    /**
     * Reused for each rebuild so that measuring the labels allocates no new paint.
     */
    private final TextPaint m_textPaint = new TextPaint();
    private final Rect m_bound = new Rect();

    HorizontalAxisFormat(BarLineChartBase chart, String[] labels)
    {
        super(chart, labels);
    }

    /**
     * Return a formatted value for the axis label.
     *
     * As an optimization, we store formatted values in a hash-map. If this method is called multiple times
     * for the same value, the second time returns the cached value. We can use the hash map as long as the
     * axis entry count hasn't changed.
     *
     * @param value The value calculated by the axis
     * @param axis the AxisBase being formatted
     * @return formatted string to be drawn in the view
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis)
    {
        // Only generate the names when the current entry count doesn't match the previous entry count.
        // But, the chart isn't available on initialization, so don't generate the names until it is ready.
        if (getLastEntryCount() != axis.mEntryCount && m_chart.getMeasuredWidth() != 0)
        {
            // The count is recorded only once the chart has a width, so an unmeasured chart is
            // retried on the next call.
            setLastEntryCount(axis.mEntryCount);
            m_labelsMap.clear();

            m_textPaint.set(m_chart.getRendererXAxis().getPaintAxisLabels());

            String[] labels = ChartUtils.ellipseText(m_textPaint, m_bound, m_labels, getMaximumLabelWidth(axis), false);
            // Bounded by all three lengths, because mEntries can be longer than mEntryCount and
            // the shortened labels may be fewer than the entries.
            final int count = Math.min(Math.min(axis.mEntries.length, axis.mEntryCount), labels.length);

            for (int i = 0; i < count; i ++)
            {
                m_labelsMap.put(axis.mEntries[i], labels[i]);
            }
        }
        final String s = m_labelsMap.get(value);
        // Values with no stored label, including every call before the chart is measured, draw as
        // empty text.
        return (s == null) ? "" : s;
    }

    /**
     * Max allowed width of any axis label, in pixels.
     * @param axis that's being displayed
     * @return max size of axis label
     */
    protected float getMaximumLabelWidth(AxisBase axis)
    {
        // For example, an 800 px wide chart allows labels of up to 80 px.
        return 0.1f * m_chart.getMeasuredWidth();
    }
}
