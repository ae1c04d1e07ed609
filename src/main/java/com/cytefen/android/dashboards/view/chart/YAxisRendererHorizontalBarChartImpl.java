/*
 * Draws the value-axis labels of a horizontal bar chart, plus lines along the top and bottom of
 * the content area. drawYLabels refreshes the label paint from the axis and copies it into
 * m_textPaint. It then picks the range of entries to show and their lower-median label width.
 * These go to ChartUtils.drawHorizontalLabels, with m_labelPainter as the callback for each label.
 * The painter thins the labels, shortens wide text and keeps each label inside the chart.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Arrays;

/**
 * Customized implementation of YAxisRendererHorizontalBarChart to use ChartUtils.drawHorizontalLabels();
 */
public final class YAxisRendererHorizontalBarChartImpl extends YAxisRendererHorizontalBarChart {

    /**
     * Pixels kept clear between a label and the left edge, and between a label and contentRight.
     */
    public final int m_axisLabelPadding;
    public final TextPaint m_textPaint = new TextPaint();
    /**
     * When true, labels wider than their slot are drawn whole instead of being ellipsized.
     */
    public boolean m_isNumeric;
    public final ChartUtils.LabelPainter m_labelPainter;

    public YAxisRendererHorizontalBarChartImpl(final ViewPortHandler viewPortHandler,
        final YAxis yAxis,
        final Transformer transformer,
        final int axisLabelPadding) {
        super(viewPortHandler, yAxis, transformer);
        m_axisLabelPadding = axisLabelPadding;

        // Draws only on every (xOffset + 1)th call; with xOffset 2, calls 0, 3 and 6 draw and the
        // others return at once.
        m_labelPainter = (labelIndex, currentDraw, xOffset, horizontalLabelWidth, xPositions, yBase, c, paddingLeft, yOffset, contentRight) -> {
            if (currentDraw % (xOffset + 1) != 0) {
                return;
            }
            String label = mYAxis.getFormattedLabel(labelIndex);

            float labelWidth = mAxisLabelPaint.measureText(label);
            if (horizontalLabelWidth < labelWidth && !m_isNumeric) {
                // m_textPaint matches the label paint, so the cut fits the text as drawn; the
                // shortened text is measured again for placement.
                label = TextUtils.ellipsize(label, m_textPaint, horizontalLabelWidth, TextUtils.TruncateAt.END).toString();
                labelWidth = mAxisLabelPaint.measureText(label);
            }
            float halfLabelWidth = labelWidth / 2;
            // xPositions holds x values at even indices. The next three lines produce the label's
            // midpoint, kept half a width inside both limits. With padding 8, center 5 and width
            // 20, max(8, -5) = 8, plus 10 gives 18, and min(large, 28) - 10 = 18. That leaves a
            // midpoint of 18 whose half-width reaches back to 8. If both limits bind, the right
            // one wins.
            float labelStartX = Math.max(m_axisLabelPadding, xPositions[labelIndex * 2] - halfLabelWidth);
            labelStartX += halfLabelWidth;
            labelStartX = Math.min(contentRight - m_axisLabelPadding, labelStartX + halfLabelWidth) - halfLabelWidth;
            c.drawText(label, labelStartX, yBase, mAxisLabelPaint);
        };
    }

    /**
     * Render top and bottom axis solid lines when the enable is true.
     */
    @Override
    public void renderAxisLine(Canvas canvas) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }

        // set Paint to define the style
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());

        // top
        canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
            mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        // bottom
        canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
            mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);

    }

    public void setIsNumeric(boolean isNumeric) {
        this.m_isNumeric = isNumeric;
    }

    @Override
    public void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        mAxisLabelPaint.setTypeface(mYAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());

        // Copied after the three setters so that ellipsizing in the painter uses the current
        // typeface and size.
        m_textPaint.set(mAxisLabelPaint);

        // Hiding the bottom entry starts at index 1; hiding the top one ends at mEntryCount - 1
        // instead of mEntryCount.
        final int from = mYAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        final int to = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount : (mYAxis.mEntryCount - 1);

        ChartUtils.drawHorizontalLabels(
            mViewPortHandler.contentWidth(),
            computeMedianWidth(from, to),
            to, from, positions, fixedPosition - offset, c,
            null, 0, m_labelPainter, mViewPortHandler.getChartWidth()
        );


    }

    /**
     * Lower median of the widths of labels from through to - 1, or 0 for an empty range. For
     * example, 10, 40, 20, 30 sort to 10, 20, 30, 40, and index (4 - 1) / 2 = 1 gives 20.
     */
    private float computeMedianWidth(int from, int to) {
        int size = to - from;
        if (size <= 0) {
            return 0;
        }
        float[] widths = new float[size];
        for (int i = from; i < to; i++) {
            String label = mYAxis.getFormattedLabel(i);
            widths[i - from] = mAxisLabelPaint.measureText(label);
        }
        Arrays.sort(widths);
        return widths[(size - 1) / 2];
    }
}
