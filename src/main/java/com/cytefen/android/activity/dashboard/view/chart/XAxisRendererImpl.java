/*
 * Draws the chart's x axis with each label ellipsized to the space it is given and clamped inside
 * the chart's horizontal padding, and can turn the axis into a discrete one with an entry at each
 * label index. computeAxisValues and computeSize share the m_skipComputeSize flag so that, in
 * static mode, sizing runs once, after the entries are replaced. drawLabels converts entry values
 * to pixels, copies the label paint into m_textPaint and passes the positions, the median label
 * width and m_labelPainter to ChartUtils.drawHorizontalLabels; the painter fits a label and calls
 * drawLabel, which centers it on the given x.
 */
package com.cytefen.android.activity.dashboard.view.chart;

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

/**
 * Extension of XAxisRenderer that ellipsizes labels which don't fit and keeps them within the
 * chart's horizontal padding. Can optionally place labels at static, discrete positions.
 */
public class XAxisRendererImpl extends XAxisRenderer {

    /**
     * Copy of mAxisLabelPaint, refreshed on each drawLabels call, so TextUtils.ellipsize measures
     * truncation with the label font.
     */
    private final TextPaint m_textPaint;
    private final boolean m_staticLabelPositions;
    private final int m_axisLabelPadding;
    private final ChartUtils.LabelPainter m_labelPainter;
    /**
     * True only while super.computeAxisValues runs in static mode, which makes computeSize return
     * without work.
     */
    private boolean m_skipComputeSize;

    public XAxisRendererImpl(ViewPortHandler viewPortHandler, XAxis xAxis,
            Transformer trans, boolean staticLabelPositions, int axisLabelPadding) {
        super(viewPortHandler, xAxis, trans);
        m_textPaint = new TextPaint();
        m_staticLabelPositions = staticLabelPositions;
        m_axisLabelPadding = axisLabelPadding;

        // Fits one label: positions holds pixel x values at even indices, only label indices
        // divisible by step + 1 are drawn, and a label wider than modDiff is ellipsized to that
        // width.
        m_labelPainter = (labelIndex, mod, step, modDiff, positions, y, canvas, anchor, labelRotationAngle, chartWidth) -> {
            final int xIndex = labelIndex;
            final int xPosIndex = xIndex * 2;
            final float xPos = positions[xPosIndex];

            // Labels whose x lies outside the visible content are skipped.
            if (!mViewPortHandler.isInBoundsX(xPos)) {
                return;
            }

            if (labelIndex % (step + 1) != 0) {
                return;
            }

            String label = mXAxis.getFormattedLabel(xIndex);
            float labelWidth = mAxisLabelPaint.measureText(label);
            if (modDiff < labelWidth) {
                label = TextUtils.ellipsize(label, m_textPaint, modDiff, TextUtils.TruncateAt.END).toString();
                labelWidth = mAxisLabelPaint.measureText(label);
            }

            float labelMHalfWidth = labelWidth / 2f;

            // These four lines compute the label center, not its left edge. The first pair moves
            // the center right so the left edge is at least m_axisLabelPadding. The second pair
            // moves it left so the right edge stays within chartWidth - m_axisLabelPadding.
            // Example with padding 8 and a 40 px label: xPos 10 gives max(8, -10) = 8 and center
            // 28. On a wide chart, right is min(chartWidth - 8, 48) = 48, so the label spans 8 to
            // 48.
            float left = Math.max(m_axisLabelPadding, positions[xPosIndex] - labelMHalfWidth);
            left += labelMHalfWidth;
            float right = Math.min(chartWidth - m_axisLabelPadding, left + labelMHalfWidth);
            left = right - labelMHalfWidth;

            // For horizontally centered anchors, drawLabel centers the text on this x.
            drawLabel(canvas, label, left, y, anchor, labelRotationAngle);
        };
    }

    @Override
    public void renderAxisLine(Canvas c) {
        // Draws both the top and the bottom edge of the content area with the axis line style.
        if (mXAxis.isDrawAxisLineEnabled() && mXAxis.isEnabled()) {
            mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
            mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            mAxisLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    void setIsNumeric(boolean numeric) {
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        if (m_staticLabelPositions) {
            /*
             * Turns the x axis into a discrete axis: one entry per label, each placed at its
             * own index. The size computation is deferred until the entries are replaced.
             */
            m_skipComputeSize = true;
            // Any computeSize call made during this call is ignored because the flag is set.
            super.computeAxisValues(min, max);

            // Replaces the computed entries with the indices 0 to labelCount - 1 in both the plain
            // and the centered arrays. A label count of 4 gives entries 0, 1, 2, 3.
            mXAxis.mEntryCount = mXAxis.getLabelCount();
            mXAxis.mEntries = new float[mXAxis.mEntryCount];
            mXAxis.mCenteredEntries = new float[mXAxis.mEntryCount];
            for (int i = 0; i < mXAxis.mEntryCount; i++) {
                mXAxis.mEntries[i] = i;
                mXAxis.mCenteredEntries[i] = i;
            }

            m_skipComputeSize = false;
            // Sizing now runs once, on the final entries.
            computeSize();

        } else {
            super.computeAxisValues(min, max);
        }
    }

    @Override
    protected void computeSize() {
        if (m_skipComputeSize) {
            return;
        }
        super.computeSize();

        // Keep the reserved label size minimal; labels are fitted when drawn
        mXAxis.mLabelRotatedWidth = 1;
        mXAxis.mLabelRotatedHeight = 1;
    }

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        final float labelRotationAngle = mXAxis.getLabelRotationAngle();
        final boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        // Holds interleaved x, y pairs as the transformer expects. Only x is filled, and y stays
        // 0.
        final float[] positions = new float[mXAxis.mEntryCount * 2];

        for (int i = 0; i < positions.length; i += 2) {
            // only fill x values
            if (centeringEnabled) {
                positions[i] = mXAxis.mCenteredEntries[i / 2];
            } else {
                positions[i] = mXAxis.mEntries[i / 2];
            }
        }

        // Converts the entry values in place to pixel positions.
        mTrans.pointValuesToPixel(positions);

        // Copied here so ellipsizing matches the current label typeface and size.
        m_textPaint.set(mAxisLabelPaint);
        int entryCount = mXAxis.mEntryCount;
        // The median width of all labels is passed in as the typical label width.
        ChartUtils.drawHorizontalLabels(mViewPortHandler.contentWidth(),
                computeMedianWidth(0, entryCount), entryCount, 0, positions, pos, c, anchor,
                labelRotationAngle, m_labelPainter, mViewPortHandler.getChartWidth());
    }

    /**
     * Returns the lower median of the label widths in [firstPos, lastPos), or 0 when the range is
     * empty. With firstPos 0, as drawLabels calls it, sorted widths 10, 20, 30 give index 1 and
     * the value 20, and four widths also give index 1.
     */
    private float computeMedianWidth(int firstPos, int lastPos) {
        float[] widths = new float[lastPos - firstPos];
        if (widths.length == 0) {
            return 0;
        }
        for (int i = firstPos; i < lastPos; i++) {
            String label = mXAxis.getFormattedLabel(i);
            widths[i - firstPos] = mAxisLabelPaint.measureText(label);
        }
        Arrays.sort(widths);
        return widths[(firstPos + (lastPos - 1)) / 2];
    }

    @Override
    protected void drawLabel(Canvas c, String label, float x, float y, MPPointF anchor,
            float labelRotationAngle) {
        // Horizontally centered anchors at the top or bottom are drawn directly, with the
        // baseline adjusted from the font metrics
        if ((anchor.x == 0.5f && anchor.y == 0) || (anchor.x == 0.5f && anchor.y == 1)) {
            Paint mainLinePaint = mAxisLabelPaint;
            mainLinePaint.getFontMetrics(FONT_METRICS_BUFFER);

            if (anchor.y == 0) {
                // Ascent is negative, so a top anchor moves the baseline down by the text height
                // above it. A bottom anchor moves it up by the font's bottom extent.
                y -= FONT_METRICS_BUFFER.ascent;
            } else if (anchor.y == 1) {
                y -= FONT_METRICS_BUFFER.bottom;
            }

            mainLinePaint.getTextBounds(label, 0, label.length(), DRAW_TEXT_RECT_BUFFER);
            // Subtracts the left offset of the text bounds from x.
            float actualX = x - DRAW_TEXT_RECT_BUFFER.left;

            Paint.Align align = mainLinePaint.getTextAlign();
            // Center alignment makes x the middle of the label. The previous alignment is restored
            // afterwards because mAxisLabelPaint is also used by other drawing.
            mainLinePaint.setTextAlign(Paint.Align.CENTER);
            c.drawText(label, actualX, y, mainLinePaint);
            mainLinePaint.setTextAlign(align);
        } else {
            super.drawLabel(c, label, x, y, anchor, labelRotationAngle);
        }
    }

    /**
     * Static scratch objects shared by every instance; each call overwrites them before reading
     * them.
     */
    private static final Paint.FontMetrics FONT_METRICS_BUFFER = new Paint.FontMetrics();
    private static final Rect DRAW_TEXT_RECT_BUFFER = new Rect();
}
