/*
 * Formats each y-axis label from its entry value plus a stored base value, e.g. entry 5 with base
 * 100 is formatted as 105.
 */
package com.cytefen.android.dashboards.view.chart;

import com.github.mikephil.charting.components.YAxis;

/**
 * An axis that has the base value associated.
 */
public class YAxisCustomBaseValue extends YAxis
{

    public float m_baseValue;

    public YAxisCustomBaseValue(AxisDependency position)
    {
        super(position);
    }

    @Override
    public String getFormattedLabel(int index)
    {
        // Indices outside the entries array return an empty label.
        if (index < 0 || index >= mEntries.length)
        {
            return "";
        }
        else
        {
            return getValueFormatter().getAxisLabel(mEntries[index] + m_baseValue, this);
        }
    }

    public void setBaseValue(float baseValue)
    {
        m_baseValue = baseValue;
    }
}
