// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a pie: one arc per slice, the hole in the middle, the values (and entry labels) inside
 * the slices, and a selected slice moved out by the set's selection shift.
 */
public class PieChartRenderer extends DataRenderer {

    protected PieChart mChart;
    protected Paint mHolePaint;
    protected Paint mCenterTextPaint;
    private final Paint mEntryLabelsPaint;
    /** The canvas being drawn on while a slice set, hole or selection is drawn. */
    protected Canvas mBitmapCanvas;
    private final RectF mShiftedBox = new RectF();

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mHolePaint.setStyle(Paint.Style.FILL);
        mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextSize(Utils.convertDpToPixel(12f));
        mCenterTextPaint.setTextAlign(Align.CENTER);
        mValuePaint.setTextSize(Utils.convertDpToPixel(13f));
        mValuePaint.setColor(Color.WHITE);
        mValuePaint.setTextAlign(Align.CENTER);
        mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEntryLabelsPaint.setColor(Color.WHITE);
        mEntryLabelsPaint.setTextAlign(Align.CENTER);
        mEntryLabelsPaint.setTextSize(Utils.convertDpToPixel(13f));
    }

    public Paint getPaintHole() {
        return mHolePaint;
    }

    public Paint getPaintCenterText() {
        return mCenterTextPaint;
    }

    public Paint getPaintEntryLabels() {
        return mEntryLabelsPaint;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        // Unlike MPAndroidChart, which draws the slices into an offscreen bitmap, this stub draws
        // straight onto c and never sets mBitmapCanvas.
        PieData pieData = mChart.getData();
        for (IPieDataSet set : pieData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    /** One arc per slice, from the rotation angle clockwise; a selected slice is drawn moved out. */
    protected void drawDataSet(Canvas c, IPieDataSet dataSet) {
        float angle = mChart.getRotationAngle();
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();
        float[] drawAngles = mChart.getDrawAngles();
        RectF circleBox = mChart.getCircleBox();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < dataSet.getEntryCount() && j < drawAngles.length; j++) {
            float sliceAngle = drawAngles[j];
            if (Math.abs(dataSet.getEntryForIndex(j).getY()) > 0f && sliceAngle > 0f) {
                mRenderPaint.setColor(dataSet.getColor(j));
                RectF box = circleBox;
                if (mChart.needsHighlight(j)) {
                    // MPAndroidChart leaves a selected slice in place and draws it with its radius
                    // enlarged by the selection shift. This stub moves the whole box outward along
                    // the slice's middle angle instead, and drawHighlighted does the same.
                    box = shifted(circleBox, angle + sliceAngle / 2f, dataSet.getSelectionShift());
                }
                float sweep = Math.max(0f, sliceAngle * phaseY - dataSet.getSliceSpace() / Math.max(1f, mChart.getRadius()) * 57.3f);
                c.drawArc(box, angle * phaseY, sweep, true, mRenderPaint);
            }
            angle += sliceAngle * phaseX;
        }
    }

    private RectF shifted(RectF box, float middleAngle, float shift) {
        float dx = (float) (shift * Math.cos(Math.toRadians(middleAngle)));
        float dy = (float) (shift * Math.sin(Math.toRadians(middleAngle)));
        mShiftedBox.set(box);
        mShiftedBox.offset(dx, dy);
        return mShiftedBox;
    }

    /** Each slice's value (and, when enabled, its label) at the middle of the slice. */
    @Override
    public void drawValues(Canvas c) {
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float rotationAngle = mChart.getRotationAngle();
        float[] drawAngles = mChart.getDrawAngles();
        float[] absoluteAngles = mChart.getAbsoluteAngles();
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();
        float labelRadius = mChart.isDrawHoleEnabled()
                ? (radius + radius * mChart.getHoleRadius() / 100f) / 2f
                : radius * 0.6f;
        PieData data = mChart.getData();
        float yValueSum = data.getYValueSum();
        boolean drawEntryLabels = mChart.isDrawEntryLabelsEnabled();
        for (IPieDataSet dataSet : data.getDataSets()) {
            if (!dataSet.isDrawValuesEnabled() && !drawEntryLabels) {
                continue;
            }
            applyValueTextStyle(dataSet);
            float lineHeight = Utils.calcTextHeight(mValuePaint, "Q") + Utils.convertDpToPixel(4f);
            IValueFormatter formatter = dataSet.getValueFormatter();
            for (int j = 0; j < dataSet.getEntryCount() && j < drawAngles.length; j++) {
                PieEntry entry = dataSet.getEntryForIndex(j);
                float angle = j == 0 ? 0f : absoluteAngles[j - 1] * phaseX;
                float middle = rotationAngle + (angle + (drawAngles[j] - dataSet.getSliceSpace() / 2f) / 2f) * phaseY;
                float value = mChart.isUsePercentValuesEnabled() && yValueSum != 0f
                        ? entry.getY() / yValueSum * 100f : entry.getY();
                // Values always sit inside the slices here, while MPAndroidChart can also place
                // them outside with value lines.
                float x = (float) (labelRadius * Math.cos(Math.toRadians(middle)) + center.x);
                float y = (float) (labelRadius * Math.sin(Math.toRadians(middle)) + center.y);
                boolean drawValue = dataSet.isDrawValuesEnabled();
                boolean drawLabel = drawEntryLabels && entry.getLabel() != null;
                if (drawValue) {
                    drawValue(c, formatter.getFormattedValue(value, entry, 0, mViewPortHandler), x, y, dataSet.getValueTextColor(j));
                }
                if (drawLabel) {
                    drawEntryLabel(c, entry.getLabel(), x, drawValue ? y + lineHeight : y);
                }
            }
        }
    }

    protected void drawEntryLabel(Canvas c, String label, float x, float y) {
        c.drawText(label, x, y, mEntryLabelsPaint);
    }

    @Override
    public void drawExtras(Canvas c) {
        // MPAndroidChart also draws a semi-transparent circle around the hole when the transparent
        // circle radius is larger than the hole radius; this stub draws none.
        drawHole(c);
        drawCenterText(c);
    }

    /** The hole in the middle, when enabled. */
    protected void drawHole(Canvas c) {
        if (!mChart.isDrawHoleEnabled()) {
            return;
        }
        float radius = mChart.getRadius();
        float holeRadius = radius * (mChart.getHoleRadius() / 100f);
        MPPointF center = mChart.getCenterCircleBox();
        if (Color.alpha(mHolePaint.getColor()) > 0 && holeRadius > 0f) {
            c.drawCircle(center.x, center.y, holeRadius, mHolePaint);
        }
    }

    /** The centre text, one line at a time, in the middle of the pie. */
    protected void drawCenterText(Canvas c) {
        CharSequence centerText = mChart.getCenterText();
        if (!mChart.isDrawCenterTextEnabled() || centerText == null || centerText.length() == 0) {
            return;
        }
        MPPointF center = mChart.getCenterCircleBox();
        // The text is split only at newlines and is not wrapped to the hole's width. Through
        // toString it also loses any spans, whereas MPAndroidChart lays it out with a
        // StaticLayout.
        String[] lines = centerText.toString().split("\n");
        float lineHeight = Utils.getLineHeight(mCenterTextPaint);
        float y = center.y - lineHeight * (lines.length - 1) / 2f;
        for (String line : lines) {
            c.drawText(line, center.x, y, mCenterTextPaint);
            y += lineHeight;
        }
    }

    /** A selected slice is drawn again, moved out, so that it stands apart. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        float[] drawAngles = mChart.getDrawAngles();
        float[] absoluteAngles = mChart.getAbsoluteAngles();
        float rotationAngle = mChart.getRotationAngle();
        IPieDataSet set = mChart.getData().getDataSet();
        if (set == null) {
            return;
        }
        for (Highlight high : indices) {
            int index = (int) high.getX();
            if (index < 0 || index >= drawAngles.length || !set.isHighlightEnabled()) {
                continue;
            }
            float sliceAngle = drawAngles[index];
            float start = rotationAngle + (index == 0 ? 0f : absoluteAngles[index - 1]);
            mRenderPaint.setColor(set.getColor(index));
            c.drawArc(shifted(mChart.getCircleBox(), start + sliceAngle / 2f, set.getSelectionShift()),
                    start, sliceAngle, true, mRenderPaint);
        }
    }
}
