package com.cytefen.android.dashboards.view.chart;

import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;

/**
 * An axis whose required height space is based on the full font line height.
 */
public class YAxisCustomHeightSpace extends YAxisCustomBaseValue
{
    /**
     * Shared buffer reused by every call.
     */
    public static final Paint.FontMetrics FONT_METRICS = new Paint.FontMetrics();

    public YAxisCustomHeightSpace(AxisDependency position)
    {
        super(position);
    }


    /**
     * Computes the required height as the line height for the axis text size plus the vertical offset on both sides.
     *
     * @param p paint
     */
    @Override
    public float getRequiredHeightSpace(Paint p)
    {
        float originalTextSize = p.getTextSize();
        // The axis size is applied only for measuring, and the caller's size is restored.
        p.setTextSize(mTextSize);
        // For example, a line height of 14 with a y offset of 5 gives 24.
        float required = getLineHeight(p) + getYOffset() * 2f;
        p.setTextSize(originalTextSize);
        return required;
    }

    public static float getLineHeight(Paint p)
    {
        p.getFontMetrics(FONT_METRICS);
        // Top to bottom is the font's full extent, independent of any particular text.
        return FONT_METRICS.bottom - FONT_METRICS.top;
    }
}
