/*
 * Draws the value labels and icons of a horizontal bar chart, and sets where highlight markers are
 * anchored on a bar. drawValues clips the canvas to the chart's content area, then walks each data
 * set's bar buffer, four floats per bar: index 0 is the left x, 2 the right x, and 1 and 3 the
 * vertical edges. Plain sets place one label per bar, beside the bar's end. Stacked sets place one
 * label per segment, at x positions that the axis transformer computes from running sums. The
 * animator's X phase limits how many bars get labels, and its Y phase scales segment positions.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.AbstractBuffer;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class HorizontalBarChartRendererImpl extends HorizontalBarChartRenderer {
    /**
     * Reused to hold measured text bounds when placing labels of negative values, so the draw loop
     * creates no Rect.
     */
    private final Rect m_bounds = new Rect();

    public HorizontalBarChartRendererImpl(BarDataProvider chart, ChartAnimator animator,
                                          ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawValues(Canvas c) {
        // Restoring to the saved count undoes the clip, so it cannot affect later drawing passes;
        // labels past the content rect are cut off.
        int state = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        drawValuesInternal(c);
        c.restoreToCount(state);
    }

    /**
     * Skips all work unless the provider allows value drawing, and skips each data set whose
     * shouldDrawValues check fails.
     */
    private void drawValuesInternal(Canvas canvas) {

        // if values are drawn
        if (isDrawingValuesAllowed(mChart)) {

            List<IBarDataSet> dataSets = mChart.getBarData().getDataSets();

            // Gap of 5 dp between a bar's end and its label.
            final float valueOffsetPlus = Utils.convertDpToPixel(5f);
            boolean drawValueAboveBar = mChart.isDrawValueAboveBarEnabled();

            for (int dataSetIndex = 0; dataSetIndex < mChart.getBarData().getDataSetCount(); dataSetIndex++) {

                IBarDataSet dataSet = dataSets.get(dataSetIndex);

                if (!shouldDrawValues(dataSet)) {
                    continue;
                }
                boolean isInverted = mChart.isInverted(dataSet.getAxisDependency());
                // apply the text-styling defined by the DataSet
                applyValueTextStyle(dataSet);

                // Half the height of sample text, added to a bar's vertical centre so the text is
                // centred on the bar rather than sitting above it.
                float halfTextHeight = Utils.calcTextHeight(mValuePaint, "10") / 2.f;

                IValueFormatter formatter = dataSet.getValueFormatter();

                // Buffer slot per data set index, holding the pixel rectangles laid out for this
                // set's bars.
                AbstractBuffer buffer = mBarBuffers[dataSetIndex];
                final float phaseY = mAnimator.getPhaseY();

                // Pooled point whose dp offsets are turned into pixels here; it goes back to the
                // pool at the end of this data set's pass.
                MPPointF iconsOffset = MPPointF.getInstance(dataSet.getIconsOffset());
                iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x);
                iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y);

                if (!dataSet.isStacked()) {

                    // j moves four floats per bar, so j / 4 is the entry index; with 10 bars (40
                    // floats) and phaseX 0.5, only j < 20 runs, which labels 5 bars.
                    for (int j = 0; j < buffer.buffer.length * mAnimator.getPhaseX(); j += 4) {

                        float y = (buffer.buffer[j + 1] + buffer.buffer[j + 3]) / 2f;
                        BarEntry e = dataSet.getEntryForIndex(j / 4);
                        float val = e.getY();

                        String formattedValue = formatter.getFormattedValue(val, e, dataSetIndex, mViewPortHandler);

                        float valueTextWidth = Utils.calcTextWidth(mValuePaint, formattedValue);
                        // With text 30 px wide and a 5 px gap, offsetAbove is 5 (label starts past
                        // the bar end) or -35 (label ends 5 px inside it); offsetBelow takes the
                        // other value.
                        float offsetAbove = drawValueAboveBar ? valueOffsetPlus : -(valueTextWidth + valueOffsetPlus);
                        float offsetBelow = drawValueAboveBar ? -(valueTextWidth + valueOffsetPlus) : valueOffsetPlus;
                        // On an inverted axis, each offset maps to its mirror: 5 becomes -35 and
                        // -35 becomes 5.
                        if (isInverted) {
                            offsetAbove = -offsetAbove - valueTextWidth;
                            offsetBelow = -offsetBelow - valueTextWidth;
                        }

                        if (dataSet.isDrawValuesEnabled()) {
                            float x;
                            // A non-negative value is labelled after the right edge; a negative
                            // one before the left edge, e.g. left 100, offsetAbove 5 and text
                            // width 30 give x = 65, so the text spans 65 to 95.
                            if (val >= 0) {
                                x = buffer.buffer[j + 2] + offsetAbove;
                            } else {
                                mValuePaint.getTextBounds(formattedValue, 0, formattedValue.length(), m_bounds);
                                x = buffer.buffer[j] - offsetAbove - m_bounds.width();
                            }
                            drawValue(canvas, formattedValue, x, y + halfTextHeight,
                                    dataSet.getValueTextColor(j / 4));
                        }

                        // Icons are anchored at the right edge for every sign, shifted by
                        // offsetAbove or offsetBelow by sign, plus the set's icon offset.
                        if (e.getIcon() != null && dataSet.isDrawIconsEnabled()) {

                            Drawable icon = e.getIcon();
                            float x = buffer.buffer[j + 2];

                            Utils.drawImage(
                                    canvas,
                                    icon,
                                    (int)(x + (val >= 0 ? offsetAbove : offsetBelow) + iconsOffset.x),
                                    (int)(y + iconsOffset.y),
                                    icon.getIntrinsicWidth(),
                                    icon.getIntrinsicHeight());
                        }
                    }

                    // if we have stacks
                } else {

                    // Converts stacked segment values of this set's axis into pixel x positions.
                    Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

                    // index counts entries; bufferIndex counts floats, moving 4 per plain bar and
                    // 4 per segment of a stacked bar.
                    int bufferIndex = 0;
                    int index = 0;

                    // Same X-phase limit as the plain loop, counted in entries rather than buffer
                    // floats.
                    while (index < dataSet.getEntryCount() * mAnimator.getPhaseX()) {

                        BarEntry entry = dataSet.getEntryForIndex(index);

                        int color = dataSet.getValueTextColor(index);

                        float[] vals = entry.getYVals();

                        // we still draw stacked bars, but there is one
                        // non-stacked in between
                        if (vals == null) {
                            // Once a bar lies past the top bound, this data set gets no more
                            // labels.
                            if (!mViewPortHandler.isInBoundsTop(buffer.buffer[bufferIndex + 1]))
                                break;

                            // Bars off the sides or below the bottom are skipped, but both
                            // counters still move so later entries stay aligned with the buffer.
                            if (!mViewPortHandler.isInBoundsX(buffer.buffer[bufferIndex])
                                    || !mViewPortHandler.isInBoundsBottom(buffer.buffer[bufferIndex + 1])) {

                                bufferIndex += 4;
                                index++;
                                continue;
                            }

                            float val = entry.getY();

                            String formattedValue = formatter.getFormattedValue(val, entry, dataSetIndex,
                                    mViewPortHandler);

                            float valueTextWidth = Utils.calcTextWidth(mValuePaint, formattedValue);
                            float offsetAbove = drawValueAboveBar ? valueOffsetPlus : -(valueTextWidth
                                    + valueOffsetPlus);
                            float offsetBelow = drawValueAboveBar ? -(valueTextWidth + valueOffsetPlus)
                                    : valueOffsetPlus;
                            if (isInverted) {
                                offsetAbove = -offsetAbove - valueTextWidth;
                                offsetBelow = -offsetBelow - valueTextWidth;
                            }

                            if (dataSet.isDrawValuesEnabled()) {
                                float x;
                                if (val >= 0) {
                                    x = buffer.buffer[bufferIndex + 2] + offsetAbove;
                                } else {
                                    mValuePaint.getTextBounds(formattedValue, 0, formattedValue.length(), m_bounds);
                                    x = buffer.buffer[bufferIndex] - offsetAbove - m_bounds.width();
                                }
                                drawValue(canvas, formattedValue, x, buffer.buffer[bufferIndex + 1]
                                        + halfTextHeight, color);
                            }

                            if (entry.getIcon() != null && dataSet.isDrawIconsEnabled()) {

                                Drawable icon = entry.getIcon();

                                float x = buffer.buffer[bufferIndex + 2];
                                float y = buffer.buffer[bufferIndex + 1];

                                Utils.drawImage(
                                        canvas,
                                        icon,
                                        (int)(x + (val >= 0 ? offsetAbove : offsetBelow) + iconsOffset.x),
                                        (int)(y + iconsOffset.y),
                                        icon.getIntrinsicWidth(),
                                        icon.getIntrinsicHeight());
                            }

                        } else {

                            // Interleaved x,y pairs; only the even slots get stacked values, since
                            // only x positions are read after the transform.
                            float[] transformed = new float[vals.length * 2];

                            // posY sums positive segments upward from zero; negY starts at minus
                            // the entry's negative sum and climbs toward zero.
                            float posY = 0;
                            float negY = -entry.getNegativeSum();

                            int k = 0;

                            // Assuming a negative sum of 3, vals {3, -2, 4, -1} give x values 3,
                            // -3, 7, -1, while negY ends at 0 and posY at 7.
                            for (int idx = 0; idx < transformed.length; idx += 2, k++) {

                                float value = vals[k];
                                float y;

                                // take the weighting into account for the position
                                if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
                                    // position at zero
                                    y = value;
                                } else if (value >= 0.0f) {
                                    posY += value;
                                    y = posY;
                                } else {
                                    y = negY;
                                    negY -= value;
                                }

                                // Scaling by phaseY moves labels with the bars as they grow during
                                // animation.
                                transformed[idx] = y * phaseY;
                            }

                            // Maps the values to pixels in place.
                            trans.pointValuesToPixel(transformed);

                            for (int idx = 0; idx < transformed.length; idx += 2) {

                                float val = vals[idx / 2];
                                // Negative segments, and zero segments when the negatives summed
                                // out and a positive stack exists, take the below offset.
                                boolean drawBelow = (val == 0.0f && negY == 0.0f && posY > 0.0f) || val < 0.0f;

                                String formattedValue = formatter.getFormattedValue(val, entry, dataSetIndex,
                                        mViewPortHandler);

                                float valueTextWidth = Utils.calcTextWidth(mValuePaint, formattedValue);
                                float offsetAbove = drawValueAboveBar ? valueOffsetPlus : -(valueTextWidth
                                        + valueOffsetPlus);
                                float offsetBelow = drawValueAboveBar ? -(valueTextWidth + valueOffsetPlus)
                                        : valueOffsetPlus;
                                if (isInverted) {
                                    offsetAbove = -offsetAbove - valueTextWidth;
                                    offsetBelow = -offsetBelow - valueTextWidth;
                                }

                                float x = transformed[idx] + (drawBelow ? offsetBelow : offsetAbove);
                                // Every segment label shares the vertical centre of the rectangle
                                // at bufferIndex.
                                float y = (buffer.buffer[bufferIndex + 1] + buffer.buffer[bufferIndex + 3]) / 2;

                                // break ends only this entry's segment loop; the outer loop still
                                // advances to the next entry.
                                if (!mViewPortHandler.isInBoundsTop(y))
                                    break;

                                // continue skips just this segment.
                                if (!mViewPortHandler.isInBoundsX(x) || !mViewPortHandler.isInBoundsBottom(y))
                                    continue;

                                if (dataSet.isDrawValuesEnabled()) {
                                    drawValue(canvas, formattedValue, x, y + halfTextHeight, color);
                                }

                                if (entry.getIcon() != null && dataSet.isDrawIconsEnabled()) {

                                    Drawable icon = entry.getIcon();

                                    Utils.drawImage(
                                            canvas,
                                            icon,
                                            (int)(x + iconsOffset.x),
                                            (int)(y + iconsOffset.y),
                                            icon.getIntrinsicWidth(),
                                            icon.getIntrinsicHeight());
                                }
                            }
                        }

                        // Moves to the next entry's rectangles: one rectangle for a plain value,
                        // one per segment for a stack.
                        bufferIndex = vals == null ? bufferIndex + 4 : bufferIndex + 4 * vals.length;
                        index++;
                    }
                }

                // Returns the pooled offset point taken at the start of this data set.
                MPPointF.recycleInstance(iconsOffset);
            }
        }
    }

    /**
     * Anchors the highlight at the bar's right edge for positive y, and at its left edge for zero
     * or negative y, passing the bar's vertical centre first.
     */
    @Override
    protected void setHighlightDrawPos(Highlight high, RectF bar) {
        if (high.getY() > 0) {
            high.setDraw(bar.centerY(), bar.right);
        } else {
            high.setDraw(bar.centerY(), bar.left);
        }
    }
}
