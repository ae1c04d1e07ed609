/*
 * Chooses the y-axis label count from how many text lines fit in the content height, then lets
 * YAxisRenderer compute the entries. One line height is converted to axis units, and the value
 * span divided by it gives the count. That count is forced onto the axis and capped at 6.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Extension of YAxisRenderer which limits the number of axis labels to what fits in the
 * content height, and to at most 6 labels.
 */
public class YAxisRendererImpl extends YAxisRenderer {

    /**
     * Reused buffer for the label font metrics.
     */
    private final Paint.FontMetrics m_fontMetrics;

    public YAxisRendererImpl(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
        m_fontMetrics = new Paint.FontMetrics();
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        float yMin = min;
        float yMax = max;

        // With a negative content height nothing is recomputed, and the previous entries remain.
        if (mViewPortHandler.contentHeight() < 0f) {
            return;
        }

        float labelCount = Math.abs(yMax - yMin);

        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.getFontMetrics(m_fontMetrics);

        // The line height in pixels is divided by pixels per axis unit to express it in axis
        // units. Example: a 20 px line, 200 px of content and a range of 100 give 2 px per unit
        // and a height of 10. A span of 30 then yields 3 and so 4 labels, while a span of 100
        // yields 10 and is capped at 6.
        float height = (m_fontMetrics.bottom - m_fontMetrics.top + m_fontMetrics.leading);
        height /= mViewPortHandler.contentHeight() / mAxis.mAxisRange;
        int newLabelCount = (int) (labelCount / height);

        if (newLabelCount < 5) {
            mAxis.setLabelCount(newLabelCount + 1, true);
        }
        else {
            mAxis.setLabelCount(6, true);
        }

        if (mAxis.isForceLabelsEnabled()) {
            // Forced labels start and end on values rounded to the next significant number.
            yMin = Utils.roundToNextSignificant(min);
            yMax = Utils.roundToNextSignificant(max);
            super.computeAxisValues(yMin, yMax);
        } else {
            super.computeAxisValues(min, max);
        }
    }
}
