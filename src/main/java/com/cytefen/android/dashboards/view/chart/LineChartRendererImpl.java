/*
 * Extends the library line renderer to draw line data sets in which some entries are flagged as
 * having no Y value. Linear segments, fills and cubic curves all skip the flagged entries, and
 * fills and cubic curves are split into runs of consecutive given values. drawData makes the
 * target canvas the bitmap canvas for the duration, so dashed sets draw directly onto it.
 * drawExtras then draws per-point markers with scatter shape renderers, which are cached by style
 * name.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supports dashed lines
 */
public class LineChartRendererImpl extends LineChartRenderer {

    // drawing buffers
    public final float[] m_pointBuffer = new float[2];

    /**
     * Shape renderers keyed by the marker style string exactly as given, so each name is parsed
     * and looked up once; names that resolve to no shape are never stored.
     */
    public final Map<String, IShapeRenderer> m_rendererCache =
        new HashMap<>(ScatterChart.ScatterShape.values().length);
    /**
     * Data set with no entries that is passed to IShapeRenderer.renderShape only as the holder of
     * shape size and hole settings.
     */
    public final ScatterDataSet m_scatterDataSetAdapter;

    public LineChartRendererImpl(LineDataProvider chart, ChartAnimator animator,
                                 ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);

        m_scatterDataSetAdapter = new ScatterDataSet(Collections.<Entry>emptyList(), "");

        // filled inside
        m_scatterDataSetAdapter.setScatterShapeHoleRadius(0f);
        m_scatterDataSetAdapter.setScatterShapeHoleColor(0x112233);
    }

    @Override
    public void drawExtras(Canvas c) {
        // Only markers are drawn in the extras pass; the base class's drawExtras is not called.
        drawMarkers(c);
    }

    /**
     * Segment buffer reused by drawLinear; it starts empty, so the first call allocates it.
     */
    public float[] mLineBuffer = new float[0];

    /**
     * Draws one marker per entry of each visible, non-empty data set that has circles enabled,
     * positioned after the animator's Y phase is applied. An entry is skipped when its Y is
     * missing, its point falls outside the left or vertical bounds, its data is not
     * LinePointExtraData, or its marker style is null, unknown or has size zero.
     */
    public void drawMarkers(Canvas c) {
        mRenderPaint.setStyle(Paint.Style.FILL);

        float phaseY = mAnimator.getPhaseY();

        m_pointBuffer[0] = 0;
        m_pointBuffer[1] = 0;

        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        for (int i = 0; i < dataSets.size(); i++) {
            ILineDataSet dataSet = dataSets.get(i);
            if (!dataSet.isVisible() || !dataSet.isDrawCirclesEnabled() ||
                    dataSet.getEntryCount() == 0) {
                continue;
            }

            mCirclePaintInner.setColor(dataSet.getCircleHoleColor());

            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            mXBounds.set(mChart, dataSet);

            // The index window is min..min+range from mXBounds.set, so fewer entries are walked
            // while the X animation phase is below 1.
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry entry = dataSet.getEntryForIndex(j);

                if (entry == null) {
                    break;
                }

                // Every entry must carry PointExtraData, because this cast runs before the
                // LinePointExtraData check below.
                PointExtraData extraData = (PointExtraData) entry.getData();
                if (extraData.isYValueNotGiven()) {
                    continue;
                }

                m_pointBuffer[0] = entry.getX();
                m_pointBuffer[1] = entry.getY() * phaseY;

                trans.pointValuesToPixel(m_pointBuffer);

                // The first point past the right edge ends this data set's pass, which relies on
                // later entries lying further right.
                if (!mViewPortHandler.isInBoundsRight(m_pointBuffer[0])) {
                    break;
                }

                if (!mViewPortHandler.isInBoundsLeft(m_pointBuffer[0]) ||
                        !mViewPortHandler.isInBoundsY(m_pointBuffer[1])) {
                    continue;
                }

                if (!(entry.getData() instanceof LinePointExtraData)) {
                    continue;
                }

                LinePointExtraData data = (LinePointExtraData) entry.getData();

                mRenderPaint.setColor(data.getMarkerColor());

                float shapeSize = data.getMarkerSize();
                // The size is stored before the checks below, so the adapter holds the size of the
                // latest entry considered even when that entry is skipped.
                m_scatterDataSetAdapter.setScatterShapeSize(shapeSize);
                String style = data.getMarkerStyle();
                if (style == null || shapeSize == 0) {
                    continue;
                }

                // On a cache miss the name is turned into a ScatterShape and then into a renderer,
                // and a null from either step skips the marker without caching anything.
                IShapeRenderer renderer = m_rendererCache.get(style);
                if (renderer == null) {
                    ScatterChart.ScatterShape markerEnum = LineMarkerStyle.instanceOf(style);
                    if (markerEnum == null) {
                        continue;
                    }

                    renderer = ScatterDataSet.getRendererForShape(markerEnum);
                    if (renderer == null) {
                        continue;
                    }

                    m_rendererCache.put(style, renderer);
                }

                renderer.renderShape(c,
                                     m_scatterDataSetAdapter,
                                     mViewPortHandler,
                                     m_pointBuffer[0],
                                     m_pointBuffer[1],
                                     mRenderPaint);
            }
        }
    }

    /**
     * Draws straight or stepped segments between neighbouring entries, one drawLines call per
     * entry using the colour for that entry's index. No segment enters or leaves an entry with no
     * Y value, which leaves gaps in the line. When fill is enabled it is drawn first, on the
     * caller's canvas.
     */
    @Override
    public void drawLinear(Canvas c, ILineDataSet dataSet) {

        int entryCount = dataSet.getEntryCount();

        boolean isDrawSteppedEnabled = dataSet.isDrawSteppedEnabled();
        // A straight pair needs two points (one segment); a stepped pair needs four points (a
        // horizontal segment, then a vertical one).
        int pointsPerEntryPair = isDrawSteppedEnabled ? 4 : 2;

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseY = mAnimator.getPhaseY();

        mRenderPaint.setStyle(Paint.Style.STROKE);

        Canvas canvas = null;

        // if the data-set is dashed, draw on bitmap-canvas
        if (dataSet.isDashedLineEnabled()) {
            // When called from drawData, mBitmapCanvas is the same canvas as c.
            canvas = mBitmapCanvas;
        } else {
            canvas = c;
        }

        mXBounds.set(mChart, dataSet);

        // if drawing filled is enabled
        if (dataSet.isDrawFilledEnabled() && entryCount > 0) {
            drawLinearFill(c, dataSet, trans, mXBounds);
        }

        // Stepped sets need 8 floats and get a 16-float buffer; straight sets need 4 and get 8. A
        // buffer that is already large enough for stepped lines is kept for straight ones.
        if (mLineBuffer.length <= pointsPerEntryPair * 2) {
            mLineBuffer = new float[pointsPerEntryPair * 4];
        }

        for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++) {

            Entry e = dataSet.getEntryForIndex(j);

            if (e == null) {
                continue;
            }

            PointExtraData data = (PointExtraData) e.getData();
            if (data.isYValueNotGiven()) {
                continue;
            }

            mLineBuffer[0] = e.getX();
            mLineBuffer[1] = e.getY() * phaseY;

            // Each entry before the last index in bounds pairs with the next entry; the last entry
            // draws a zero-length segment from its point to itself.
            if (j < mXBounds.max) {

                e = dataSet.getEntryForIndex(j + 1);

                if (e == null) {
                    break;
                }

                data = (PointExtraData) e.getData();
                if (data.isYValueNotGiven()) {
                    continue;
                }

                // Points 1 and 2 share the position (next X, current Y), so the horizontal and
                // vertical segments meet at the step corner.
                if (isDrawSteppedEnabled) {
                    mLineBuffer[2] = e.getX();
                    mLineBuffer[3] = mLineBuffer[1];
                    mLineBuffer[4] = mLineBuffer[2];
                    mLineBuffer[5] = mLineBuffer[3];
                    mLineBuffer[6] = e.getX();
                    mLineBuffer[7] = e.getY() * phaseY;
                } else {
                    mLineBuffer[2] = e.getX();
                    mLineBuffer[3] = e.getY() * phaseY;
                }
            } else {
                mLineBuffer[2] = mLineBuffer[0];
                mLineBuffer[3] = mLineBuffer[1];
            }

            trans.pointValuesToPixel(mLineBuffer);

            if (!mViewPortHandler.isInBoundsRight(mLineBuffer[0])) {
                break;
            }

            // A segment is drawn only when its end X passes the left-edge check and either its
            // start Y passes the top-edge check or its end Y passes the bottom-edge check.
            if (mViewPortHandler.isInBoundsLeft(mLineBuffer[2]) &&
                    (mViewPortHandler.isInBoundsTop(mLineBuffer[1]) ||
                            mViewPortHandler.isInBoundsBottom(mLineBuffer[3]))) {
                mRenderPaint.setColor(dataSet.getColor(j));
                canvas.drawLines(mLineBuffer, 0, pointsPerEntryPair * 2, mRenderPaint);
            }
        }

        // Clears any path effect on the shared paint so that it does not carry over to later
        // drawing.
        mRenderPaint.setPathEffect(null);
    }

    /**
     * The reference is cleared after the loop so that no canvas is held between calls.
     */
    @Override
    public void drawData(Canvas c) {
        mBitmapCanvas = c;
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (set.isVisible()) {
                drawDataSet(c, set);
            }
        }

        mBitmapCanvas = null;
    }

    /**
     * Has the base class draw one cubic curve per run of consecutive given-Y entries. While the
     * base draws, mXBounds is swapped for a SegmentBounds, because the base takes its index window
     * from mXBounds.set(). For min 0 and max 6 with index 3 missing, runs 0..2 and 4..6 are drawn;
     * a one-entry run that is followed by a gap is dropped.
     */
    @Override
    public void drawCubicBezier(ILineDataSet dataSet) {
        mXBounds.set(mChart, dataSet);

        final BarLineScatterCandleBubbleRenderer.XBounds parentBounds = mXBounds;
        int stopIndex = mXBounds.max;
        int currentIndex = mXBounds.min;

        final SegmentBounds segmentBounds = new SegmentBounds();
        mXBounds = segmentBounds;
        segmentBounds.segmentStartIndex = -1;

        // Each index in min..max must hold an entry that carries PointExtraData, because it is
        // read and cast without a check.
        while (currentIndex <= stopIndex) {
            //noinspection ConstantConditions
            final PointExtraData data =
                    (PointExtraData) dataSet.getEntryForIndex(currentIndex).getData();

            if (data.isYValueNotGiven()) {
                if (segmentBounds.segmentStartIndex != -1) {
                    if (segmentBounds.segmentStartIndex == currentIndex - 1) {
                        // Segment length is 1, skip it
                        segmentBounds.segmentStartIndex = -1;
                    } else {
                        segmentBounds.segmentEndIndex = currentIndex - 1;
                        super.drawCubicBezier(dataSet);
                        segmentBounds.segmentStartIndex = -1;
                    }
                }
            } else {
                if (segmentBounds.segmentStartIndex == -1) {
                    segmentBounds.segmentStartIndex = currentIndex;
                }
            }

            currentIndex += 1;
        }

        // Steps back to the last index visited, which equals stopIndex whenever the loop ran. A
        // run that is still open there is drawn whatever its length.
        currentIndex -= 1;
        if (currentIndex == stopIndex && segmentBounds.segmentStartIndex != -1) {
            segmentBounds.segmentEndIndex = currentIndex;
            super.drawCubicBezier(dataSet);
        }

        mXBounds = parentBounds;
    }

    /**
     * Fills each run of consecutive given-Y entries between bounds.min and bounds.max as a
     * separate closed area. A run is filled when a missing entry ends it and it has at least two
     * entries, or when it reaches stopIndex. For entries 0..5 with index 2 missing, the areas 0..1
     * and 3..5 are filled.
     */
    @Override
    public void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans,
                                  BarLineScatterCandleBubbleRenderer.XBounds bounds) {
        // This method is overridden to support missing values in data sets.
        // This works simply by skipping points whose Y value is not given and filling enclosed areas.

        final Path filled = mGenerateFilledPathBuffer;

        filled.reset();

        int startIndex = -1;
        int currentIndex = bounds.min;
        final int stopIndex = bounds.max;

        while (currentIndex <= stopIndex) {
            final Entry entry = dataSet.getEntryForIndex(currentIndex);
            final PointExtraData data = (PointExtraData) entry.getData();

            if (data.isYValueNotGiven()) {
                if (startIndex != -1 && startIndex != currentIndex - 1) {
                    generateFilledPath(dataSet, startIndex, currentIndex - 1, filled);

                    // The path is built in chart values and converted to pixels in place just
                    // before it is drawn.
                    trans.pathValueToPixel(filled);
                    drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
                }

                startIndex = -1;
            } else {
                if (startIndex == -1) {
                    startIndex = currentIndex;
                }
            }

            ++currentIndex;
        }

        currentIndex -= 1;

        if (currentIndex == stopIndex && startIndex != -1) {
            generateFilledPath(dataSet, startIndex, currentIndex, filled);
            trans.pathValueToPixel(filled);
            drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    public final void generateFilledPath(ILineDataSet dataSet, int startIndex, int endIndex, Path filled) {
        final float fillMin = dataSet.getFillFormatter()
                .getFillLinePosition(dataSet, mChart);
        final float phaseY = mAnimator.getPhaseY();
        final boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;
        filled.reset();

        Entry previousEntry = null;
        int currentIndex = startIndex;

        while (currentIndex <= endIndex) {
            Entry currentEntry = dataSet.getEntryForIndex(currentIndex);

            if (previousEntry == null) {
                filled.moveTo(currentEntry.getX(), fillMin);
                filled.lineTo(currentEntry.getX(), currentEntry.getY() * phaseY);
            } else {
                if (isDrawSteppedEnabled) {
                    filled.lineTo(currentEntry.getX(), previousEntry.getY() * phaseY);
                }

                filled.lineTo(currentEntry.getX(), currentEntry.getY() * phaseY);
            }

            previousEntry = currentEntry;
            ++currentIndex;
        }

        if (previousEntry != null) {
            filled.lineTo(previousEntry.getX(), fillMin);
        }

        filled.close();
    }

    /**
     * Fills with the given colour's RGB and alpha, then restores only the paint style and colour
     * it changed, so later line drawing with the shared paint is unaffected.
     */
    @Override
    public void drawFilledPath(Canvas canvas, Path filledPath, int color, int alpha) {
        // The colour's own alpha byte is replaced, so 0xFF3366CC with alpha 0x55 gives 0x553366CC;
        // alpha must lie in 0..255.
        int solid = (color & 0xffffff) | (alpha << 24);

        Paint.Style prevStyle = mRenderPaint.getStyle();
        int prevCol = mRenderPaint.getColor();

        final boolean paintStyleChanged = prevStyle != Paint.Style.FILL;
        final boolean paintColorChanged = prevCol != solid;

        if (paintStyleChanged) {
            mRenderPaint.setStyle(Paint.Style.FILL);
        }

        if (paintColorChanged) {
            mRenderPaint.setColor(solid);
        }

        canvas.drawPath(filledPath, mRenderPaint);

        if (paintStyleChanged) {
            mRenderPaint.setStyle(prevStyle);
        }

        if (paintColorChanged) {
            mRenderPaint.setColor(prevCol);
        }
    }

    /**
     * Bounds that report the run currently being drawn by drawCubicBezier, which sets
     * segmentStartIndex and segmentEndIndex before each base call.
     */
    public final class SegmentBounds extends BarLineScatterCandleBubbleRenderer.XBounds {
        public int segmentStartIndex;
        public int segmentEndIndex;

        @Override
        public void set(final BarLineScatterCandleBubbleDataProvider chart,
                        final IBarLineScatterCandleBubbleDataSet dataSet) {
            // These writes go through the renderer's mXBounds, which is this same object while
            // drawCubicBezier has it swapped in.
            mXBounds.min = segmentStartIndex;
            mXBounds.max = segmentEndIndex;

            // The phase is clamped to 0..1 so that range never goes beyond the run; start 3, end 9
            // and phase 0.5 give range 3, covering indices 3..6.
            float phaseX = Math.max(0.f, Math.min(1.f, mAnimator.getPhaseX()));

            mXBounds.range = (int) ((mXBounds.max - mXBounds.min) * phaseX);
        }
    }
}
