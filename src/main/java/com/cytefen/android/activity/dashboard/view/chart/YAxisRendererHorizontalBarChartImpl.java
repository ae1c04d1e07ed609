/*
 * Draws the value axis of a horizontal bar chart, whose labels run along the horizontal direction.
 * Each label is fitted inside the chart's horizontal padding and ellipsized when it doesn't fit,
 * unless setIsNumeric has marked the axis numeric. drawYLabels configures mAxisLabelPaint, copies
 * it into m_textPaint and picks the range of entries to draw. It passes that range, the median
 * label width and m_labelPainter to ChartUtils.drawHorizontalLabels.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Arrays;

/**
 * Extension of YAxisRendererHorizontalBarChart which ellipsizes non-numeric axis labels that
 * don't fit and keeps labels within the chart's horizontal padding.
 */
public final class YAxisRendererHorizontalBarChartImpl extends YAxisRendererHorizontalBarChart {

    private final TextPaint m_textPaint;
    /**
     * When true, labels wider than modDiff are drawn in full instead of being ellipsized.
     */
    private boolean m_isNumeric;
    private final int m_axisLabelPadding;
    private final ChartUtils.LabelPainter m_labelPainter;

    public YAxisRendererHorizontalBarChartImpl(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans, int axisLabelPadding) {
        super(viewPortHandler, yAxis, trans);
        m_textPaint = new TextPaint();
        m_axisLabelPadding = axisLabelPadding;

        m_labelPainter = (labelIndex, mod, step, modDiff, positions, y, canvas, anchor, labelRotationAngle, chartWidth) -> {
            // Thinning here tests mod rather than labelIndex, so a label draws only when mod is
            // divisible by step + 1.
            if (mod % (step + 1) != 0) {
                return;
            }

            String label = mYAxis.getFormattedLabel(labelIndex);
            float labelWidth = mAxisLabelPaint.measureText(label);
            if (modDiff < labelWidth) {
                if (!m_isNumeric)
                {
                    label = TextUtils.ellipsize(label, m_textPaint, modDiff, TextUtils.TruncateAt.END).toString();
                }
                labelWidth = mAxisLabelPaint.measureText(label);
            }

            float labelMHalfWidth = labelWidth / 2f;

            // Same clamping as on the x axis. These lines compute the label center, first so the
            // left edge is at least m_axisLabelPadding, then so the right edge is at most
            // chartWidth - m_axisLabelPadding. A 40 px label at 10 px with padding 8 ends up
            // spanning 8 to 48.
            float left = Math.max(m_axisLabelPadding, positions[labelIndex * 2] - labelMHalfWidth);
            left += labelMHalfWidth;
            float right = Math.min(chartWidth - m_axisLabelPadding, left + labelMHalfWidth);
            left = right - labelMHalfWidth;

            // Drawn with the paint's own alignment at the clamped center x and at the y passed to
            // the painter.
            canvas.drawText(label, left, y, mAxisLabelPaint);
        };
    }

    @Override
    public void renderAxisLine(Canvas c) {
        // Draws the top and bottom content edges in the axis line color and width.
        if (mYAxis.isEnabled() && mYAxis.isDrawAxisLineEnabled()) {

            mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());

            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);

            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    void setIsNumeric(boolean numeric){
        m_isNumeric = numeric;
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {

        // The paint is configured before it is copied into m_textPaint, so ellipsizing measures
        // with the axis font.
        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());

        m_textPaint.set(mAxisLabelPaint);

        // from and to drop the bottom or the top entry when drawing it is disabled. With 5 entries
        // and both disabled, indices 1 to 3 are drawn.
        final int from = mYAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        final int to = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount : (mYAxis.mEntryCount - 1);
        // to is passed as the count and from as the start. The anchor is null and the rotation is
        // 0; the painter uses neither.
        ChartUtils.drawHorizontalLabels(mViewPortHandler.contentWidth(),
                computeMedianWidth(from, to),
                to, from, positions, fixedPosition - offset, c, null,
                0f, m_labelPainter, mViewPortHandler.getChartWidth());
    }

    /**
     * Returns the lower median label width over [firstPos, lastPos), or 0 for an empty range. From
     * 1 to 5 gives size 4 and index 1 of the sorted widths.
     */
    private float computeMedianWidth(int firstPos, int lastPos) {
        int size = lastPos - firstPos;
        if (size <= 0) return 0;
        float[] widths = new float[size];
        for (int i = firstPos; i < lastPos; i++) {
            String label = mYAxis.getFormattedLabel(i);
            widths[i - firstPos] = mAxisLabelPaint.measureText(label);
        }
        Arrays.sort(widths);
        return widths[(size - 1) / 2];
    }
}
