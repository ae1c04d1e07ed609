package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;

/**
 * YAxis whose required height space is computed from the axis text size rather than the
 * paint's current text size.
 */
public class YAxisCustomHeightSpace extends YAxisCustomBaseValue {
    private static final Paint.FontMetrics FONT_METRICS = new Paint.FontMetrics();

    public YAxisCustomHeightSpace(AxisDependency position) {
        super(position);
    }

    @Override
    public float getRequiredHeightSpace(Paint p) {
        // The caller's text size is restored, so only the returned height depends on mTextSize.
        final float originalSize = p.getTextSize();
        p.setTextSize(mTextSize);
        // Full line height plus the y offset above and below. With top -20, bottom 5 and offset 4
        // this gives 33.
        final float requiredSpace = getLineHeight(p) + getYOffset() * 2.0f;
        p.setTextSize(originalSize);
        return requiredSpace;
    }

    private static float getLineHeight(Paint p) {
        p.getFontMetrics(FONT_METRICS);
        return FONT_METRICS.bottom - FONT_METRICS.top;
    }
}
