/*
 * Renders the category axis of a horizontal bar chart. It draws the axis line at both the left and
 * right content edges and puts one entry at each integer index. It sizes labels from the longest
 * label, and thins labels when they would not fit vertically. computeAxisValues turns computeSize
 * into a no-op while the superclass computes values, then calls it once after replacing the
 * entries. drawLabels reads the entry arrays set there.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public final class XAxisRendererHorizontalBarChartImpl extends XAxisRendererHorizontalBarChart {

    /**
     * Reused on every draw so that reading the font metrics allocates nothing.
     */
    private final Paint.FontMetrics m_fontMetrics = new Paint.FontMetrics();
    /**
     * True only while super.computeAxisValues runs, so any computeSize call made during that time
     * returns early.
     */
    private boolean m_skipComputeSize;

    public XAxisRendererHorizontalBarChartImpl(ViewPortHandler viewPortHandler, XAxis xAxis,
                                               Transformer trans, BarChart chart) {
        super(viewPortHandler, xAxis, trans, chart);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (mXAxis.isDrawAxisLineEnabled() && mXAxis.isEnabled()) {
            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            // Draws a vertical line at the right content edge and then one at the left, instead of
            // the single edge line.
            c.drawLine(mViewPortHandler.contentRight(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    /**
     * Places one entry at every integer index up to the label count.
     */
    @Override
    protected void computeAxisValues(float min, float max) {
        // size is computed once after the entries are replaced
        m_skipComputeSize = true;
        super.computeAxisValues(min, max);
        final XAxis axis = mXAxis;
        // Replaces the entries from the superclass with plain indices. A label count of 4 gives
        // entries 0, 1, 2, 3 in both the normal and the centered arrays.
        axis.mEntryCount = axis.getLabelCount();
        axis.mEntries = new float[axis.mEntryCount];
        axis.mCenteredEntries = new float[axis.mEntryCount];
        for (int i = 0; i < axis.mEntryCount; i++) {
            axis.mEntries[i] = i;
            axis.mCenteredEntries[i] = i;
        }
        m_skipComputeSize = false;
        // Size is computed here once, from the final entries and labels.
        computeSize();
    }

    @Override
    protected void computeSize() {
        if (m_skipComputeSize) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        final String longest = mXAxis.getLongestLabel();
        final FSize labelSize = Utils.calcTextSize(mAxisLabelPaint, longest);
        final float labelWidth = labelSize.width + mXAxis.getXOffset();
        final float labelHeight = labelSize.height;
        final FSize labelRotatedSize = Utils.getSizeOfRotatedRectangleByDegrees(labelSize.width, labelSize.height,
                mXAxis.getLabelRotationAngle());
        mXAxis.mLabelWidth = Math.round(labelWidth);
        mXAxis.mLabelHeight = Math.round(labelHeight);
        // Rotated width is padded by three and a half x offsets. For a width of 40 and an offset
        // of 5, that is 40 + 17.5 = 57.5, truncated to 57.
        mXAxis.mLabelRotatedWidth = (int) (labelRotatedSize.width + mXAxis.getXOffset() * 3.5f);
        mXAxis.mLabelRotatedHeight = Math.round(labelRotatedSize.height);
        FSize.recycleInstance(labelRotatedSize);
    }

    @Override
    protected void drawLabels(final Canvas c, float pos, final MPPointF anchor) {
        final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
        final boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        // Positions are interleaved x,y pairs for pointValuesToPixel. Only the y slots (odd
        // indices) are filled, and the x slots stay 0.
        final int n = mXAxis.mEntryCount * 2;
        final float positions[] = new float[n];
        // we won't use x values so we are fine with not setting them
        for (int i = 0; i < n; i += 2) {
            if (centeringEnabled) {
                positions[i + 1] = mXAxis.mCenteredEntries[i / 2];
            } else {
                positions[i + 1] = mXAxis.mEntries[i / 2];
            }
        }

        mTrans.pointValuesToPixel(positions);
        mAxisLabelPaint.getFontMetrics(m_fontMetrics);
        final Paint.FontMetrics fm = m_fontMetrics;
        final float textOneLineHeight = fm.descent - fm.ascent;
        // The number of one-line labels that fit in the content height, never less than 1. A
        // height of 300 px with 20 px lines gives 15.
        final int visibleLabelCount = Math.max(1, (int) (mViewPortHandler.getContentRect().height() / textOneLineHeight));
        // Ceiling division gives the stride. With 40 labels and 15 visible, (40 + 14) / 15 = 3, so
        // indices 0, 3, 6, … are drawn. When all labels fit, the stride is 0 and every label is
        // drawn.
        final int skipEveryNLabels = visibleLabelCount < mXAxis.getLabelCount() ? (mXAxis.getLabelCount() + visibleLabelCount - 1) / visibleLabelCount : 0;
        for (int i = 0, half = n / 2; i < half; i++) {
            if (skipEveryNLabels == 0 || i % skipEveryNLabels == 0) {
                float Y = positions[2 * i + 1];
                // Labels whose pixel y falls outside the content area are skipped.
                if (mViewPortHandler.isInBoundsY(Y)) {
                    // The formatter gets the uncentered entry value even when the position came
                    // from the centered array.
                    final String label = mXAxis.getValueFormatter().getFormattedValue(mXAxis.mEntries[i], mXAxis);
                    drawLabel(c, label, pos, Y, anchor, labelRotationAngleDegrees);
                }
            }
        }
    }
}
