/*
 * Renders the x axis of regular charts. It draws lines along the top and bottom content edges, can
 * pin entries to integer indices, and hands label drawing to ChartUtils.drawHorizontalLabels with
 * m_labelPainter, which skips, ellipsizes and clamps each label inside the chart edges.
 * computeSize forces the rotated label size to 1, and drawLabel draws horizontally centered
 * anchors itself.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Arrays;

public class XAxisRendererImpl extends XAxisRenderer
{
    /**
     * Static buffers shared by all instances and reused by drawLabel on each call.
     */
    public static final Paint.FontMetrics FONT_METRICS_BUFFER = new Paint.FontMetrics();
    public static final Rect DRAW_TEXT_RECT_BUFFER = new Rect();
    /**
     * Copy of the label paint used for ellipsizing, refreshed from mAxisLabelPaint at the start of
     * each drawLabels.
     */
    public final TextPaint m_textPaint = new TextPaint();
    public final ChartUtils.LabelPainter m_labelPainter;

    public final boolean m_staticLabelPositions;
    public final int m_axisLabelPadding;

    public boolean m_skipComputeSize;
    public boolean m_isNumeric;

    public XAxisRendererImpl(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, boolean staticLabelPositions, int axisLabelPadding)
    {
        super(viewPortHandler, xAxis, trans);

        m_staticLabelPositions = staticLabelPositions;
        m_axisLabelPadding = axisLabelPadding;
        m_labelPainter = (int labelIndex,
                          int labelCount,
                          int skipInterval,
                          float maxLabelWidth,
                          float[] labelPositions,
                          float labelY,
                          Canvas canvas,
                          MPPointF anchor,
                          float angleDegrees,
                          float chartWidth) ->
        {
            // Label positions are interleaved x,y pairs, so the x of label n sits at index 2n.
            int x2 = labelIndex * 2;
            float x = labelPositions[x2];
            boolean isInBoundsX = mViewPortHandler.isInBoundsX(x);

            // Draws every (skipInterval + 1)-th label, e.g. skipInterval 2 draws indices 0, 3, 6,
            // and only when its x is within the view port.
            if (isInBoundsX && labelIndex % (skipInterval + 1) == 0)
            {
                String label = mXAxis.getFormattedLabel(labelIndex);
                float labelWidth = mAxisLabelPaint.measureText(label);
                // An overlong label is ellipsized with m_textPaint, then measured again so the
                // clamping uses its new width.
                if (maxLabelWidth < labelWidth)
                {
                    label = TextUtils.ellipsize(label, m_textPaint, maxLabelWidth, TextUtils.TruncateAt.END).toString();
                    labelWidth = mAxisLabelPaint.measureText(label);
                }
                float labelHalfWidth = labelWidth / 2;
                // Clamps the label center so its left edge stays at least m_axisLabelPadding from
                // 0 and its right edge at most chartWidth - padding. With padding 8, width 40 and
                // position 10, the first step gives 28 and the second keeps 28.
                float labelXRight = Math.max(m_axisLabelPadding, labelPositions[x2] - labelHalfWidth) + labelHalfWidth;
                float labelXLeft = Math.min(chartWidth - m_axisLabelPadding, labelXRight + labelHalfWidth) - labelHalfWidth;

                drawLabel(canvas, label, labelXLeft, labelY, anchor, angleDegrees);
            }
        };
    }

    /**
     * Draws horizontal lines along the top and bottom content edges, applying the axis dash
     * effect.
     */
    @Override
    public void renderAxisLine(Canvas c)
    {
        if (mXAxis.isDrawAxisLineEnabled() && mXAxis.isEnabled())
        {
            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop(),
                    mAxisLinePaint);
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(),
                    mAxisLinePaint);
        }
    }

    public void setIsNumeric(boolean isNumeric)
    {
        m_isNumeric = isNumeric;
    }

    @Override
    public void computeAxisValues(float min, float max)
    {
        // Static positions replace the computed entries with the indices 0 to labelCount - 1, just
        // as in the horizontal bar renderer; otherwise the library's own entries are kept.
        if (m_staticLabelPositions)
        {
            // Any computeSize triggered inside super.computeAxisValues returns early, so size is
            // measured once after the entries are replaced.
            m_skipComputeSize = true;
            super.computeAxisValues(min, max);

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
        else
        {
            super.computeAxisValues(min, max);

        }
    }

    @Override
    public void computeSize()
    {
        if (m_skipComputeSize)
        {
            return;
        }
        super.computeSize();
        // Overrides the measured rotated size, so anything reading these fields sees 1 by 1.
        mXAxis.mLabelRotatedWidth = 1;
        mXAxis.mLabelRotatedHeight = 1;
    }

    @Override
    public void drawLabels(Canvas c, float pos, MPPointF anchor)
    {
        final float labelRotationAngle = mXAxis.getLabelRotationAngle();
        final boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        // Only the x slots of the interleaved pairs are filled; labels are spread horizontally.
        float[] positions = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2)
        {
            // only fill x values
            if (centeringEnabled)
            {
                positions[i] = mXAxis.mCenteredEntries[i / 2];
            }
            else
            {
                positions[i] = mXAxis.mEntries[i / 2];
            }
        }
        mTrans.pointValuesToPixel(positions);
        // Copies the typeface, size and other settings so ellipsizing measures the same way the
        // label is drawn.
        m_textPaint.set(mAxisLabelPaint);

        //TODO: Is the below implementation work properly for [RTL] languages?
        int mEntryCount = mXAxis.mEntryCount;
        float contentWidth = mViewPortHandler.contentWidth();
        // The median width of all labels is passed to drawHorizontalLabels together with the pixel
        // positions and the painter.
        float medianWidth = computeMedianWidth(0, mEntryCount);
        float chartWidth = mViewPortHandler.getChartWidth();

        ChartUtils.drawHorizontalLabels(
                contentWidth,
                medianWidth,
                mEntryCount,
                0,
                positions,
                pos,
                c,
                anchor,
                labelRotationAngle,
                m_labelPainter,
                chartWidth);
    }

    /**
     * Measures each label in [indexFirst, indexLast), sorts the widths and returns the middle one,
     * or 0 for an empty range. With indexFirst 0, widths 30, 10, 20 give 20; an even count takes
     * the lower middle, e.g. index 1 of 4.
     */
    public final float computeMedianWidth(int indexFirst, int indexLast)
    {
        float[] labels = new float[indexLast - indexFirst];
        if (labels.length == 0)
        {
            return 0;
        }
        for (int index = indexFirst; index < indexLast; index++)
        {
            String label = mXAxis.getFormattedLabel(index);
            labels[index - indexFirst] = mAxisLabelPaint.measureText(label);
        }
        Arrays.sort(labels);
        int indexMedian = (indexFirst + (indexLast - 1)) / 2;
        return labels[indexMedian];
    }

    @Override
    public void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees)
    {
        // Anchors at the horizontal center of the top or bottom edge are drawn here; all others go
        // to the base class.
        if (anchor.x == 0.5f && anchor.y == 0f || anchor.x == 0.5f && anchor.y == 1f)
        {
            // horizontally centered anchor at the top or bottom
            final Paint labelTextPaint = mAxisLabelPaint;
            labelTextPaint.getFontMetrics(FONT_METRICS_BUFFER);
            if (anchor.y == 0f)
            {
                // ascent is negative, so a top anchor moves the baseline down until the text top
                // meets y; a bottom anchor moves it up by the descent.
                y -= FONT_METRICS_BUFFER.ascent;
            }
            else if (anchor.y == 1f)
            {
                y -= FONT_METRICS_BUFFER.bottom;
            }
            Paint.Align textAlign = labelTextPaint.getTextAlign();
            labelTextPaint.getTextBounds(formattedLabel, 0, formattedLabel.length(), DRAW_TEXT_RECT_BUFFER);
            // Removes the text's left bearing, then draws with center alignment and restores the
            // paint's previous alignment for later users.
            x -= DRAW_TEXT_RECT_BUFFER.left;
            labelTextPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText(formattedLabel, x, y, labelTextPaint);
            labelTextPaint.setTextAlign(textAlign);
        }
        else
        {
            super.drawLabel(c, formattedLabel, x, y, anchor, angleDegrees);
        }
    }

}
