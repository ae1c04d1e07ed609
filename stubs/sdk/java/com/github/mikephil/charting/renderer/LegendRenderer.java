// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the legend entries from the data (one per data set; one per slice of a pie; one per
 * stack label of a stacked bar set) unless the legend is custom, and draws them.
 */
public class LegendRenderer extends Renderer {

    protected Paint mLegendLabelPaint;
    protected Paint mLegendFormPaint;
    protected Legend mLegend;
    protected List<LegendEntry> computedEntries = new ArrayList<>(16);

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler);
        this.mLegend = legend;
        mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendLabelPaint.setTextSize(Utils.convertDpToPixel(9f));
        mLegendLabelPaint.setTextAlign(Align.LEFT);
        mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
    }

    public Paint getLabelPaint() {
        return mLegendLabelPaint;
    }

    public Paint getFormPaint() {
        return mLegendFormPaint;
    }

    /**
     * Unlike MPAndroidChart, this stub does not copy the legend's typeface, text size and text
     * colour onto the label paint before calculateDimensions. Sizes are measured with whatever the
     * paint last held (9dp at first) until renderLegend has run once.
     */
    public void computeLegend(ChartData<?> data) {
        if (!mLegend.isLegendCustom()) {
            computedEntries.clear();
            for (int i = 0; i < data.getDataSetCount(); i++) {
                IDataSet dataSet = data.getDataSetByIndex(i);
                if (dataSet == null) {
                    continue;
                }
                if (dataSet instanceof IBarDataSet && ((IBarDataSet) dataSet).isStacked()) {
                    IBarDataSet bds = (IBarDataSet) dataSet;
                    String[] labels = bds.getStackLabels();
                    for (int j = 0; j < bds.getStackSize(); j++) {
                        // MPAndroidChart also appends an entry with the stacked set's own label
                        // and no form when that label is not null; here only the per-stack entries
                        // appear.
                        computedEntries.add(entry(labels.length == 0 ? null : labels[j % labels.length], dataSet, dataSet.getColor(j)));
                    }
                } else if (dataSet instanceof IPieDataSet) {
                    IPieDataSet pds = (IPieDataSet) dataSet;
                    for (int j = 0; j < pds.getEntryCount(); j++) {
                        PieEntry e = pds.getEntryForIndex(j);
                        computedEntries.add(entry(e.getLabel(), dataSet, dataSet.getColor(j)));
                    }
                } else {
                    // MPAndroidChart gives such a set one entry per colour, with the set's label
                    // only on the last one; this stub makes a single entry from the first colour.
                    computedEntries.add(entry(dataSet.getLabel(), dataSet, dataSet.getColor()));
                }
            }
            // MPAndroidChart also appends the legend's extra entries here; this stub does not.
            mLegend.setEntries(computedEntries);
        }
        mLegend.calculateDimensions(mLegendLabelPaint, mViewPortHandler);
    }

    private static LegendEntry entry(String label, IDataSet dataSet, int color) {
        // The form dash effect is always null here, whereas MPAndroidChart passes the data set's
        // form line dash effect.
        return new LegendEntry(label, dataSet.getForm(), dataSet.getFormSize(), dataSet.getFormLineWidth(), null, color);
    }

    /**
     * Draws the entries where the alignments put them: a horizontal legend in its calculated
     * lines above or below the content, a vertical one as a column beside it.
     */
    public void renderLegend(Canvas c) {
        if (!mLegend.isEnabled()) {
            return;
        }
        mLegendLabelPaint.setTypeface(mLegend.getTypeface());
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        float lineHeight = Utils.getLineHeight(mLegendLabelPaint);
        Paint.FontMetrics fm = mLegendLabelPaint.getFontMetrics();
        float formToText = Utils.convertDpToPixel(mLegend.getFormToTextSpace());
        float xEntrySpace = Utils.convertDpToPixel(mLegend.getXEntrySpace());
        float yEntrySpace = Utils.convertDpToPixel(mLegend.getYEntrySpace());
        LegendEntry[] entries = mLegend.getEntries();
        float xOffset = mLegend.getXOffset();
        float yOffset = mLegend.getYOffset();

        float top;
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                top = mLegend.getOrientation() == Legend.LegendOrientation.HORIZONTAL ? yOffset : mViewPortHandler.contentTop() + yOffset;
                break;
            case BOTTOM:
                top = mLegend.getOrientation() == Legend.LegendOrientation.HORIZONTAL
                        ? mViewPortHandler.getChartHeight() - yOffset - mLegend.mNeededHeight
                        : mViewPortHandler.contentBottom() - yOffset - mLegend.mNeededHeight;
                break;
            default:
                top = mViewPortHandler.getChartHeight() / 2f - mLegend.mNeededHeight / 2f;
                break;
        }

        if (mLegend.getOrientation() == Legend.LegendOrientation.HORIZONTAL) {
            List<FSize> lines = mLegend.getCalculatedLineSizes();
            List<Boolean> breaks = mLegend.getCalculatedLabelBreakPoints();
            int line = 0;
            float x = lineStart(lines.isEmpty() ? 0f : lines.get(0).width, xOffset);
            float y = top;
            for (int i = 0; i < entries.length; i++) {
                if (i < breaks.size() && breaks.get(i)) {
                    line++;
                    y += lineHeight + yEntrySpace;
                    x = lineStart(line < lines.size() ? lines.get(line).width : 0f, xOffset);
                }
                x = drawEntry(c, entries[i], x, y, lineHeight, fm, formToText) + xEntrySpace;
            }
        } else {
            float x;
            switch (mLegend.getHorizontalAlignment()) {
                case LEFT:
                    x = xOffset;
                    break;
                case RIGHT:
                    x = mViewPortHandler.getChartWidth() - xOffset - mLegend.mNeededWidth;
                    break;
                default:
                    x = mViewPortHandler.getChartWidth() / 2f - mLegend.mNeededWidth / 2f;
                    break;
            }
            float y = top;
            // Each entry gets its own row here, while MPAndroidChart keeps an entry that has no
            // label on the same row as the entry after it.
            for (LegendEntry entry : entries) {
                drawEntry(c, entry, x, y, lineHeight, fm, formToText);
                y += lineHeight + yEntrySpace;
            }
        }
    }

    private float lineStart(float lineWidth, float xOffset) {
        switch (mLegend.getHorizontalAlignment()) {
            case LEFT:
                return mViewPortHandler.contentLeft() + xOffset;
            case RIGHT:
                return mViewPortHandler.contentRight() - xOffset - lineWidth;
            default:
                return mViewPortHandler.getChartWidth() / 2f - lineWidth / 2f;
        }
    }

    /** One entry with its top-left at (x, top); returns where the next entry may start. */
    private float drawEntry(Canvas c, LegendEntry entry, float x, float top, float lineHeight, Paint.FontMetrics fm,
            float formToText) {
        if (entry.form != Legend.LegendForm.NONE) {
            float formSize = Utils.convertDpToPixel(Float.isNaN(entry.formSize) ? mLegend.getFormSize() : entry.formSize);
            drawForm(c, x, top + lineHeight / 2f, entry, mLegend);
            x += formSize;
            if (entry.label != null) {
                x += formToText;
            }
        }
        if (entry.label != null) {
            drawLabel(c, x, top - fm.ascent, entry.label);
            x += Utils.calcTextWidth(mLegendLabelPaint, entry.label);
        }
        return x;
    }

    /** The entry's form (circle, square or line) with its left edge at x, centred on y. */
    protected void drawForm(Canvas c, float x, float y, LegendEntry entry, Legend legend) {
        if (entry.formColor == 0x00112233 || entry.form == Legend.LegendForm.EMPTY || entry.form == Legend.LegendForm.NONE) {
            return;
        }
        Legend.LegendForm form = entry.form == Legend.LegendForm.DEFAULT ? legend.getForm() : entry.form;
        float formSize = Utils.convertDpToPixel(Float.isNaN(entry.formSize) ? legend.getFormSize() : entry.formSize);
        float half = formSize / 2f;
        mLegendFormPaint.setColor(entry.formColor);
        switch (form) {
            case CIRCLE:
                mLegendFormPaint.setStyle(Paint.Style.FILL);
                c.drawCircle(x + half, y, half, mLegendFormPaint);
                break;
            case LINE:
                mLegendFormPaint.setStyle(Paint.Style.STROKE);
                mLegendFormPaint.setStrokeWidth(Utils.convertDpToPixel(Float.isNaN(entry.formLineWidth)
                        ? legend.getFormLineWidth() : entry.formLineWidth));
                c.drawLine(x, y, x + formSize, y, mLegendFormPaint);
                break;
            default:
                mLegendFormPaint.setStyle(Paint.Style.FILL);
                c.drawRect(x, y - half, x + formSize, y + half, mLegendFormPaint);
                break;
        }
    }

    /** The label with its baseline at y. */
    protected void drawLabel(Canvas c, float x, float y, String label) {
        c.drawText(label, x, y, mLegendLabelPaint);
    }
}
