/*
 * Renders the x axis of a horizontal bar chart, where category labels run vertically. Axis entries
 * are replaced by the indices 0 to labelCount - 1, label size is measured here, and drawLabels
 * thins labels so they fit the content height. m_skipComputeSize silences computeSize while the
 * base class computes entries, so the size is measured once, after the entries are replaced.
 */
package com.cytefen.android.dashboards.view.chart;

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

public final class XAxisRendererHorizontalBarChartImpl extends XAxisRendererHorizontalBarChart
{
    /**
     * Reusable buffer filled in drawLabels, so drawing does not allocate font metrics each time.
     */
    public final Paint.FontMetrics m_fontMetrics = new Paint.FontMetrics();
    /**
     * True only while super.computeAxisValues runs in computeAxisValues.
     */
    public boolean m_skipComputeSize;

    public XAxisRendererHorizontalBarChartImpl(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart)
    {
        super(viewPortHandler, xAxis, trans, chart);
    }

    /**
     * Draws vertical lines along both the right and left content edges, spanning the content
     * height.
     */
    @Override
    public void renderAxisLine(Canvas c)
    {
        if (mXAxis.isDrawAxisLineEnabled() && mXAxis.isEnabled())
        {
            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            c.drawLine(mViewPortHandler.contentRight(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);

            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    @Override
    public void computeAxisValues(float min, float max)
    {
        // Any computeSize call made inside super.computeAxisValues returns early while this flag
        // is set.
        m_skipComputeSize = true;
        super.computeAxisValues(min, max);

        // Entries become plain indices, e.g. a label count of 4 gives 0, 1, 2, 3, with centered
        // entries equal to them.
        mXAxis.mEntryCount = mXAxis.getLabelCount();
        mXAxis.mEntries = new float[mXAxis.mEntryCount];
        mXAxis.mCenteredEntries = new float[mXAxis.mEntryCount];
        for (int i = 0; i < mXAxis.mEntryCount; ++i)
        {
            mXAxis.mEntries[i] = i;
            mXAxis.mCenteredEntries[i] = mXAxis.mEntries[i];
        }
        m_skipComputeSize = false;
        computeSize();
    }

    @Override
    public void computeSize()
    {
        if (m_skipComputeSize)
        {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        String longest = mXAxis.getLongestLabel();
        FSize labelSize = Utils.calcTextSize(mAxisLabelPaint, longest);

        // The stored label width includes the x offset; the rotated width below adds 3.5 times
        // that offset and is truncated, not rounded.
        float labelWidth = labelSize.width + mXAxis.getXOffset();
        float labelHeight = labelSize.height;
        FSize rotatedLabelSize = Utils.getSizeOfRotatedRectangleByDegrees(labelSize.width, labelHeight, mXAxis.getLabelRotationAngle());

        mXAxis.mLabelWidth = Math.round(labelWidth);
        mXAxis.mLabelHeight = Math.round(labelHeight);
        mXAxis.mLabelRotatedWidth = (int) (rotatedLabelSize.width + (mXAxis.getXOffset() * 3.5f));
        mXAxis.mLabelRotatedHeight = Math.round(rotatedLabelSize.height);

        FSize.recycleInstance(rotatedLabelSize);
    }

    @Override
    public void drawLabels(Canvas c, float pos, MPPointF anchor)
    {
        final float labelRotationAngle = mXAxis.getLabelRotationAngle();

        final boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        // Interleaved x,y pairs; only the y slots are filled, because the labels are spread
        // vertically.
        float[] positions = new float[mXAxis.mEntryCount * 2];

        for (int i = 0; i < positions.length; i += 2)
        {
            // only fill y values
            if (centeringEnabled)
            {
                positions[i + 1] = mXAxis.mCenteredEntries[i / 2];
            }
            else
            {
                positions[i + 1] = mXAxis.mEntries[i / 2];
            }
        }

        mTrans.pointValuesToPixel(positions);

        mAxisLabelPaint.getFontMetrics(m_fontMetrics);
        float height = m_fontMetrics.bottom - m_fontMetrics.top;
        float fullHeight = height + m_fontMetrics.leading;
        // Counts how many full lines fit the content height, plus one when the leftover exceeds a
        // glyph height. For example, content 545 with height 40 and leading 10 gives step 10 plus
        // 1 (remainder 45 > 40), so 11.
        int step = (int) (mViewPortHandler.contentHeight() / fullHeight);
        int visibleIncomplete = mViewPortHandler.contentHeight() % fullHeight > height ? 1 : 0;

        // Keeps step at least 1 so the division below cannot be by zero.
        step = Math.max(1, step + visibleIncomplete);

        int viewSize = 0;
        if (step < mXAxis.getLabelCount())
        {
            // Draw every viewSize-th label, rounded up, e.g. 20 labels with step 6 give 4, drawing
            // 0, 4, 8 and so on.
            viewSize = (mXAxis.getLabelCount() + step - 1) / step;
        }

        // avoid drawing text that does not fit in chart
        for (int i = 0; i < mXAxis.mEntryCount * 2; i += 2)
        {
            // viewSize 0 draws every label; a drawn label must also lie inside the view port's
            // vertical bounds.
            if (viewSize == 0 || ((i / 2) % viewSize == 0))
            {
                float y = positions[i + 1];
                if (mViewPortHandler.isInBoundsY(y))
                    drawLabel(c, mXAxis.getValueFormatter().getAxisLabel(mXAxis.mEntries[i / 2],
                            mXAxis), pos, y, anchor, labelRotationAngle);
            }
        }

    }
}
