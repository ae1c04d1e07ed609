/*
 * Sets the value axis's label count from how many label lines fit in the plotted height, then lets
 * the base renderer compute the values, over rounded bounds when those bounds differ.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Customized YAxisRenderer that derives the label count from the label line height.
 */
public class YAxisRendererImpl extends YAxisRenderer {

    public final Paint.FontMetrics m_fontMetrics;

    public YAxisRendererImpl(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
        m_fontMetrics = new Paint.FontMetrics();
    }

    @Override
    public void computeAxisValues(float min, float max) {
        final float yMin = min;
        final float yMax = max;

        if (mViewPortHandler.contentHeight() < 0) {
            return;
        }

        final float range = Math.abs(yMax - yMin);

        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.getFontMetrics(m_fontMetrics);

        // Line height is in pixels, and contentHeight / mAxisRange is pixels per axis unit, so the
        // next line counts the label lines that fit in range. Take range 100, axis range 100, a
        // height of 300 px and 30 px lines: that is 3 px per unit, 10 units per line and 10 lines,
        // which is capped at 6 labels. A height of 120 px gives 4 lines and so 5 labels.
        final float labelLineHeight = m_fontMetrics.bottom - m_fontMetrics.top + m_fontMetrics.leading;
        final int labelCount = (int) (range / (labelLineHeight / (mViewPortHandler.contentHeight() / mAxis.mAxisRange)));
        if (labelCount < 5) {
            mAxis.setLabelCount(labelCount + 1, true);
        } else {
            mAxis.setLabelCount(6, true);
        }

        float first = Utils.roundToNextSignificant(min);
        float last = Utils.roundToNextSignificant(max);

        // setLabelCount was just called with force true, so the rounded bounds are used whenever
        // they differ.
        if (mAxis.isForceLabelsEnabled() && Math.abs(last - first) > 0) {
            super.computeAxisValues(first, last);
        } else {
            // Use the original min and max
            super.computeAxisValues(min, max);
        }
    }
}
