// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws lines: straight (or stepped) segments between neighbouring entries, or a smooth curve;
 * optionally the area under them, circles at the points and value labels above them.
 */
public class LineChartRenderer extends LineRadarRenderer {

    protected LineDataProvider mChart;
    protected Paint mCirclePaintInner;
    /** The canvas the current data set is drawn on. */
    protected Canvas mBitmapCanvas;
    protected Path cubicPath = new Path();
    protected Path cubicFillPath = new Path();
    protected Path mGenerateFilledPathBuffer = new Path();
    private float[] mLineBuffer = new float[4];

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
        mCirclePaintInner.setColor(Color.WHITE);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        // MPAndroidChart draws the sets into a bitmap the size of the chart and then copies that
        // onto c. This stub draws straight onto c, so mBitmapCanvas is c only while this loop
        // runs.
        mBitmapCanvas = c;
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible()) {
                drawDataSet(c, set);
            }
        }
        mBitmapCanvas = null;
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        if (dataSet.getEntryCount() < 1) {
            return;
        }
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
        switch (dataSet.getMode()) {
            case CUBIC_BEZIER:
            // HORIZONTAL_BEZIER gets the same cubic curve here, whereas MPAndroidChart draws it
            // with horizontal control points.
            case HORIZONTAL_BEZIER:
                drawCubicBezier(dataSet);
                break;
            default:
                drawLinear(c, dataSet);
                break;
        }
        mRenderPaint.setPathEffect(null);
    }

    /** A smooth curve through the visible points, each control point pulled toward its neighbours. */
    protected void drawCubicBezier(ILineDataSet dataSet) {
        float phaseY = mAnimator.getPhaseY();
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mXBounds.set(mChart, dataSet);
        float intensity = dataSet.getCubicIntensity();
        cubicPath.reset();
        if (mXBounds.range >= 1) {
            Entry prevPrev = dataSet.getEntryForIndex(Math.max(mXBounds.min - 1, 0));
            Entry prev = dataSet.getEntryForIndex(mXBounds.min);
            Entry cur = prev;
            cubicPath.moveTo(cur.getX(), cur.getY() * phaseY);
            for (int j = mXBounds.min + 1; j <= mXBounds.range + mXBounds.min; j++) {
                prevPrev = prev;
                prev = cur;
                cur = dataSet.getEntryForIndex(j);
                Entry next = j + 1 < dataSet.getEntryCount() ? dataSet.getEntryForIndex(j + 1) : cur;
                float prevDx = (cur.getX() - prevPrev.getX()) * intensity;
                float prevDy = (cur.getY() - prevPrev.getY()) * intensity;
                float curDx = (next.getX() - prev.getX()) * intensity;
                float curDy = (next.getY() - prev.getY()) * intensity;
                cubicPath.cubicTo(prev.getX() + prevDx, (prev.getY() + prevDy) * phaseY,
                        cur.getX() - curDx, (cur.getY() - curDy) * phaseY,
                        cur.getX(), cur.getY() * phaseY);
            }
        }
        if (dataSet.isDrawFilledEnabled()) {
            cubicFillPath.reset();
            cubicFillPath.addPath(cubicPath);
            drawCubicFill(mBitmapCanvas, dataSet, cubicFillPath, trans);
        }
        mRenderPaint.setColor(dataSet.getColor());
        mRenderPaint.setStyle(Paint.Style.STROKE);
        trans.pathValueToPixel(cubicPath);
        mBitmapCanvas.drawPath(cubicPath, mRenderPaint);
        mRenderPaint.setPathEffect(null);
    }

    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans) {
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        Entry first = dataSet.getEntryForIndex(mXBounds.min);
        Entry last = dataSet.getEntryForIndex(mXBounds.min + mXBounds.range);
        spline.lineTo(last.getX(), fillMin);
        spline.lineTo(first.getX(), fillMin);
        spline.close();
        trans.pathValueToPixel(spline);
        // Any fill drawable set on the data set is ignored here. MPAndroidChart fills with that
        // drawable when one is set, and falls back to colour and alpha only otherwise.
        drawFilledPath(c, spline, dataSet.getFillColor(), dataSet.getFillAlpha());
    }

    /** Straight (or stepped) segments between neighbouring visible points. */
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mXBounds.set(mChart, dataSet);
        if (dataSet.isDrawFilledEnabled() && dataSet.getEntryCount() > 0) {
            drawLinearFill(c, dataSet, trans, mXBounds);
        }
        boolean stepped = dataSet.isDrawSteppedEnabled();
        if (mLineBuffer.length < 8) {
            mLineBuffer = new float[8];
        }
        // Every segment in the range is drawn, with no view-port test. MPAndroidChart stops at the
        // first segment past the right edge of the content and skips segments that lie left of it
        // or wholly above or below it.
        for (int j = mXBounds.min; j < mXBounds.range + mXBounds.min; j++) {
            Entry e1 = dataSet.getEntryForIndex(j);
            Entry e2 = dataSet.getEntryForIndex(j + 1);
            if (e1 == null || e2 == null) {
                continue;
            }
            int points;
            mLineBuffer[0] = e1.getX();
            mLineBuffer[1] = e1.getY() * phaseY;
            if (stepped) {
                mLineBuffer[2] = e2.getX();
                mLineBuffer[3] = e1.getY() * phaseY;
                mLineBuffer[4] = e2.getX();
                mLineBuffer[5] = e1.getY() * phaseY;
                mLineBuffer[6] = e2.getX();
                mLineBuffer[7] = e2.getY() * phaseY;
                points = 8;
            } else {
                mLineBuffer[2] = e2.getX();
                mLineBuffer[3] = e2.getY() * phaseY;
                points = 4;
            }
            trans.pointValuesToPixel(mLineBuffer);
            mRenderPaint.setColor(dataSet.getColor(j));
            c.drawLines(mLineBuffer, 0, points, mRenderPaint);
        }
    }

    /** The area between the line and the fill position, over the given index range. */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
        Path filled = mGenerateFilledPathBuffer;
        filled.reset();
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        float phaseY = mAnimator.getPhaseY();
        Entry first = dataSet.getEntryForIndex(bounds.min);
        if (first == null) {
            return;
        }
        filled.moveTo(first.getX(), fillMin);
        Entry last = first;
        for (int x = bounds.min; x <= bounds.range + bounds.min; x++) {
            Entry e = dataSet.getEntryForIndex(x);
            if (e == null) {
                break;
            }
            filled.lineTo(e.getX(), e.getY() * phaseY);
            last = e;
        }
        filled.lineTo(last.getX(), fillMin);
        filled.close();
        trans.pathValueToPixel(filled);
        // As in drawCubicFill, a fill drawable is not used here.
        drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
    }

    @Override
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart)) {
            return;
        }
        java.util.List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();
        for (int i = 0; i < dataSets.size(); i++) {
            ILineDataSet dataSet = dataSets.get(i);
            if (!shouldDrawValues(dataSet) || !dataSet.isDrawValuesEnabled() || dataSet.getEntryCount() < 1) {
                continue;
            }
            applyValueTextStyle(dataSet);
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            int valOffset = (int) (dataSet.getCircleRadius() * 1.75f);
            if (!dataSet.isDrawCirclesEnabled()) {
                valOffset = valOffset / 2;
            }
            mXBounds.set(mChart, dataSet);
            IValueFormatter formatter = dataSet.getValueFormatter();
            for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++) {
                Entry entry = dataSet.getEntryForIndex(j);
                if (entry == null) {
                    continue;
                }
                MPPointD px = trans.getPixelForValues(entry.getX(), entry.getY() * mAnimator.getPhaseY());
                float x = (float) px.x;
                float y = (float) px.y;
                if (!mViewPortHandler.isInBoundsX(x) || !mViewPortHandler.isInBoundsY(y)) {
                    continue;
                }
                // Entry icons are never drawn here, even when the set enables them, unlike in
                // MPAndroidChart.
                drawValue(c, formatter.getFormattedValue(entry.getY(), entry, i, mViewPortHandler), x, y - valOffset,
                        dataSet.getValueTextColor(j));
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        drawCircles(c);
    }

    /** A circle (with a hole) at each visible point of sets that draw circles. */
    protected void drawCircles(Canvas c) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        float phaseY = mAnimator.getPhaseY();
        for (ILineDataSet dataSet : mChart.getLineData().getDataSets()) {
            if (!dataSet.isVisible() || !dataSet.isDrawCirclesEnabled() || dataSet.getEntryCount() == 0) {
                continue;
            }
            mCirclePaintInner.setColor(dataSet.getCircleHoleColor());
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            mXBounds.set(mChart, dataSet);
            for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++) {
                Entry e = dataSet.getEntryForIndex(j);
                if (e == null) {
                    break;
                }
                MPPointD px = trans.getPixelForValues(e.getX(), e.getY() * phaseY);
                float x = (float) px.x;
                float y = (float) px.y;
                if (!mViewPortHandler.isInBounds(x, y)) {
                    continue;
                }
                mRenderPaint.setColor(dataSet.getCircleColor(j));
                c.drawCircle(x, y, dataSet.getCircleRadius(), mRenderPaint);
                if (dataSet.isDrawCircleHoleEnabled()) {
                    c.drawCircle(x, y, dataSet.getCircleHoleRadius(), mCirclePaintInner);
                }
            }
        }
    }

    /** Cross lines through each selected point, and the marker placed there. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) {
                continue;
            }
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            high.setDraw((float) pix.x, (float) pix.y);
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }
    }

    /** Nothing is cached here, so there is no bitmap to let go of. */
    public void releaseBitmap() {
        mBitmapCanvas = null;
    }
}
