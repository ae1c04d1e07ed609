/*
 * Renders horizontal bar charts by reusing MPAndroidChart's bar buffers, which hold four pixel
 * floats (left, top, right, bottom) for each bar or stack segment. drawValues clips the canvas to
 * the content rectangle and delegates to drawValuesInternal, which walks each data set's buffer.
 * Plain sets are handled bar by bar; stacked sets are handled entry by entry, computing the
 * running end of each segment. Labels of values at or above zero go past the right end of the bar,
 * and labels of negative values are measured with the shared m_bounds and placed past the left
 * end. setHighlightDrawPos anchors highlights at the end of the bar that matches the value's sign.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.AbstractBuffer;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Horizontal bar renderer that clips values to the content area and places labels of negative
 * values to the left of their bars.
 */
public class HorizontalBarChartRendererImpl extends HorizontalBarChartRenderer
{
    /**
     * Scratch rectangle for measuring negative labels, reused for each value.
     */
    public final Rect m_bounds = new Rect();

    public HorizontalBarChartRendererImpl(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler)
    {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawValues(Canvas c)
    {
        // The save and restore keep the clip from affecting the drawing that comes after the
        // values.
        final int save = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        drawValuesInternal(c);
        c.restoreToCount(save);
    }

    public final void drawValuesInternal(Canvas canvas)
    {
        if (isDrawingValuesAllowed(mChart))
        {
            final List<IBarDataSet> dataSets = mChart.getBarData().getDataSets();

            final float valueOffsetPlus = Utils.convertDpToPixel(5f);
            final boolean drawValueAboveBar = mChart.isDrawValueAboveBarEnabled();

            for (int i = 0; i < mChart.getBarData().getDataSetCount(); i++)
            {
                final IBarDataSet dataSet = dataSets.get(i);

                if (!shouldDrawValues(dataSet))
                    continue;

                final boolean isInverted = mChart.isInverted(dataSet.getAxisDependency());

                // Apply the text-styling defined by the DataSet
                applyValueTextStyle(dataSet);

                // Half the height of a sample numeral string is added to a bar's center y so the
                // text baseline sits with the text centered on the bar.
                final float halfTextHeight = Utils.calcTextHeight(mValuePaint, "10") / 2f;
                final ValueFormatter formatter = dataSet.getValueFormatter();

                // The base renderer fills this buffer while drawing the bars, so index i matches
                // data set i.
                final AbstractBuffer buffer = mBarBuffers[i];
                final float phaseY = mAnimator.getPhaseY();

                // Takes a pooled point holding the data set's icon offset converted to pixels; it
                // goes back to the pool at the end of the data set loop.
                final MPPointF iconsOffset = MPPointF.getInstance(dataSet.getIconsOffset());
                iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x);
                iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y);

                if (!dataSet.isStacked())
                {
                    // Steps four floats per bar and truncates by the animation phase. Example: 5
                    // bars and phaseX 0.5 give a bound of 20*0.5 = 10, so j runs 0, 4, 8 and three
                    // labels are drawn.
                    for (int j = 0; j < buffer.buffer.length * mAnimator.getPhaseX(); j += 4)
                    {
                        // The vertical center of the bar is the mean of its top and bottom.
                        float y = (buffer.buffer[j + 1] + buffer.buffer[j + 3]) / 2f;

                        final BarEntry entry = dataSet.getEntryForIndex(j / 4);
                        float val = entry.getY();

                        final String valueLabel = formatter.getBarLabel(entry);

                        // calculate the correct offset depending on the draw position of the value
                        final float valueTextWidth = Utils.calcTextWidth(mValuePaint, valueLabel);
                        // Drawing above the bar puts the label 5 dp past the bar end; otherwise
                        // the label ends 5 dp inside the bar. An inverted axis mirrors both
                        // offsets around the label width.
                        float drawOffset = drawValueAboveBar ? valueOffsetPlus : -(valueTextWidth + valueOffsetPlus);
                        float iconDrawOffset = drawValueAboveBar ? -(valueTextWidth + valueOffsetPlus) : valueOffsetPlus;

                        if (isInverted)
                        {
                            drawOffset = -drawOffset - valueTextWidth;
                            iconDrawOffset = -iconDrawOffset - valueTextWidth;
                        }

                        if (dataSet.isDrawValuesEnabled())
                        {
                            final float x;
                            if (val >= 0f)
                            {
                                x = buffer.buffer[j + 2] + drawOffset;
                            }
                            else
                            {
                                mValuePaint.getTextBounds(valueLabel, 0, valueLabel.length(), m_bounds);
                                // Mirrors the offset to the left end. Example: left 200,
                                // drawOffset 10, label width 40 gives x = 150, so the text spans
                                // 150 to 190, 10 px short of the bar.
                                x = buffer.buffer[j] - drawOffset - m_bounds.width();
                            }

                            drawValue(canvas, valueLabel, x, y + halfTextHeight, dataSet.getValueTextColor(j / 4));
                        }

                        if (entry.getIcon() != null && dataSet.isDrawIconsEnabled())
                        {
                            final Drawable icon = entry.getIcon();

                            // The icon is positioned from the bar's right end for either sign,
                            // using iconDrawOffset for negative values.
                            float px = buffer.buffer[j + 2];
                            px += (val >= 0f) ? drawOffset : iconDrawOffset;
                            px += iconsOffset.x;

                            float py = y + iconsOffset.y;

                            Utils.drawImage(canvas, icon, (int)px, (int)py, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        }
                    }
                }
                else
                {
                    final Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
                    // bufferIndex moves by four floats per plain entry and by four floats per
                    // segment for a stacked entry, while index counts entries.
                    int bufferIndex = 0;
                    int index = 0;

                    while (index < dataSet.getEntryCount() * mAnimator.getPhaseX())
                    {
                        final BarEntry entry = dataSet.getEntryForIndex(index);
                        final int color = dataSet.getValueTextColor(index);

                        final float[] vals = entry.getYVals();

                        if (vals == null)
                        {
                            // The first bar whose top fails the top-bound check ends the loop over
                            // the remaining entries.
                            if (!mViewPortHandler.isInBoundsTop(buffer.buffer[bufferIndex + 1]))
                                break;

                            // Bars outside horizontally, or failing the bottom check, are skipped,
                            // but both counters still advance so the buffer stays aligned with the
                            // entries.
                            if (!mViewPortHandler.isInBoundsX(buffer.buffer[bufferIndex]) ||
                                !mViewPortHandler.isInBoundsBottom(buffer.buffer[bufferIndex + 1]))
                            {
                                bufferIndex += 4;
                                index++;
                                continue;
                            }

                            float val = entry.getY();
                            String valueLabel = formatter.getBarLabel(entry);

                            // calculate the correct offset depending on the draw position of the value
                            final float valueTextWidth = Utils.calcTextWidth(mValuePaint, valueLabel);
                            float drawOffset = drawValueAboveBar ? valueOffsetPlus : -(valueTextWidth + valueOffsetPlus);
                            float iconDrawOffset = drawValueAboveBar ? -(valueTextWidth + valueOffsetPlus) : valueOffsetPlus;

                            if (isInverted)
                            {
                                drawOffset = -drawOffset - valueTextWidth;
                                iconDrawOffset = -iconDrawOffset - valueTextWidth;
                            }

                            if (dataSet.isDrawValuesEnabled())
                            {
                                final float x;
                                if (val >= 0f)
                                    x = buffer.buffer[bufferIndex + 2] + drawOffset;
                                else
                                {
                                    mValuePaint.getTextBounds(valueLabel, 0, valueLabel.length(), m_bounds);
                                    x = buffer.buffer[bufferIndex] - drawOffset - m_bounds.width();
                                }

                                drawValue(canvas, valueLabel, x, buffer.buffer[bufferIndex + 1] + halfTextHeight, color);
                            }

                            if (entry.getIcon() != null && dataSet.isDrawIconsEnabled())
                            {
                                final Drawable icon = entry.getIcon();

                                float px = buffer.buffer[bufferIndex + 2];
                                px += (entry.getY() >= 0) ? drawOffset : iconDrawOffset;
                                px += iconsOffset.x;

                                float py = buffer.buffer[bufferIndex + 1] + iconsOffset.y;

                                Utils.drawImage(canvas, icon, (int)px, (int)py, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                            }
                        }
                        else
                        {
                            // Stack ends go into the even slots and the odd slots stay zero, so
                            // that after pointValuesToPixel each even slot holds a segment end in
                            // pixels.
                            final float[] transformed = new float[vals.length * 2];
                            float posY = 0f;
                            // Negative segments are laid out from the far negative end toward
                            // zero, matching the bar buffer's layout.
                            float negY = -entry.getNegativeSum();

                            int idx1 = 0;
                            int idx2 = 0;

                            while (idx1 < transformed.length)
                            {
                                final float value = vals[idx2];
                                float y;

                                // A zero segment is put at zero when either running total is still
                                // zero.
                                if (value == 0.0f && (posY == 0.0f || negY == 0.0f))
                                {
                                    y = value;
                                }
                                else if (value >= 0.0f)
                                {
                                    posY += value;
                                    y = posY;
                                }
                                else
                                {
                                    // Example: vals {3, -2, 4, -1} with a negative sum of 3 give
                                    // ends 3, -3, 7, -1, so each label sits at the outer end of
                                    // its own segment.
                                    y = negY;
                                    negY -= value;
                                }

                                // Scaled by the vertical animation phase so labels follow the
                                // growing bars.
                                transformed[idx1] = y * phaseY;

                                // Jump two elements, since the y values are even (the text is
                                // printed for each y, not each value block)
                                idx1 += 2;
                                ++idx2;
                            }

                            trans.pointValuesToPixel(transformed);

                            for (int k = 0; k < transformed.length; k += 2)
                            {
                                final float val = vals[k / 2];
                                final String valueLabel = formatter.getBarStackedLabel(val, entry);

                                // calculate the correct offset depending on the draw position of the value
                                final float valueTextWidth = Utils.calcTextWidth(mValuePaint, valueLabel);
                                float drawOffset = drawValueAboveBar ? valueOffsetPlus : -(valueTextWidth + valueOffsetPlus);
                                float iconDrawOffset = drawValueAboveBar ? -(valueTextWidth + valueOffsetPlus) : valueOffsetPlus;

                                if (isInverted)
                                {
                                    drawOffset = -drawOffset - valueTextWidth;
                                    iconDrawOffset = -iconDrawOffset - valueTextWidth;
                                }

                                // negY and posY hold their totals after the whole stack; a
                                // negative segment, or a zero once negatives are used up and
                                // positives exist, uses the icon-side offset.
                                final boolean drawBelow = ((val == 0.0f && negY == 0.0f && posY > 0.0f) || val < 0.0f);
                                float x = transformed[k] + (drawBelow ? iconDrawOffset : drawOffset);
                                // All segments of an entry share the vertical center of the
                                // entry's first rectangle.
                                float y = (buffer.buffer[bufferIndex + 1] + buffer.buffer[bufferIndex + 3]) / 2f;

                                // Failing the top check ends this entry's segments, while failing
                                // the horizontal or bottom check skips only that segment.
                                if (!mViewPortHandler.isInBoundsTop(y))
                                    break;

                                if (!mViewPortHandler.isInBoundsX(x))
                                    continue;

                                if (!mViewPortHandler.isInBoundsBottom(y))
                                    continue;

                                if (dataSet.isDrawValuesEnabled())
                                {
                                    drawValue(canvas, valueLabel, x, y + halfTextHeight, color);
                                }

                                if (entry.getIcon() != null && dataSet.isDrawIconsEnabled())
                                {
                                    Drawable icon = entry.getIcon();
                                    Utils.drawImage(canvas, icon,
                                                        (int)(x + iconsOffset.x),
                                                        (int)(y + iconsOffset.y),
                                                        icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                                }
                            }
                        }

                        // Must match the buffer's layout of one rectangle per bar or per segment;
                        // otherwise later entries would read another entry's coordinates.
                        if (vals == null)
                            bufferIndex += 4;
                        else
                            bufferIndex += 4 * vals.length;

                        index++;
                    }
                }

                MPPointF.recycleInstance(iconsOffset);
            }
        }
    }

    @Override
    public void setHighlightDrawPos(Highlight high, RectF bar)
    {
        // Anchor the highlight at the end of the bar the value extends toward
        if (high.getY() > 0f)
        {
            high.setDraw(bar.centerY(), bar.right);
        }
        else
        {
            high.setDraw(bar.centerY(), bar.left);
        }
    }
}
