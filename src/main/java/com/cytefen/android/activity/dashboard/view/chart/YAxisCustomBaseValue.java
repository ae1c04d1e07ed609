package com.cytefen.android.activity.dashboard.view.chart;

import com.github.mikephil.charting.components.YAxis;

/**
 * YAxis whose labels are formatted with a base value added to each entry value.
 */
class YAxisCustomBaseValue extends YAxis {
    private float m_baseValue;

    YAxisCustomBaseValue(AxisDependency axisDependency) {
        super(axisDependency);
    }

    void setBaseValue(float baseValue) {
        m_baseValue = baseValue;
    }

    @Override
    public String getFormattedLabel(int index) {
        // Out-of-range indices give an empty label. An entry of 10 with base value 100 is
        // formatted as 110.
        if (index < 0 || index >= mEntries.length)
            return "";
        else
            return getValueFormatter().getFormattedValue(mEntries[index] + m_baseValue, this);
    }
}
