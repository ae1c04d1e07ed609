/*
 * Extends the chart library's line renderer so that points flagged as having no y value split the
 * line into separate segments instead of being drawn. Straight lines, fills and cubic curves each
 * skip those points: drawLinear leaves gaps, drawLinearFill builds one filled path per run of
 * present points, and drawCubicBezier temporarily replaces mXBounds with a SegmentBounds and calls
 * the base curve drawing once per run. drawExtras draws a marker for each visible point, whose
 * shape, size and color come from the point's LinePointExtraData. drawData sets mBitmapCanvas only
 * for the duration of its loop, so dashed data sets are drawn to it by drawLinear, and the paint,
 * buffers and bounds are shared state reused by all these methods.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.ScatterChart.ScatterShape;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances of this class make the {@linkplain LineChartRenderer MPChartLib line chart renderer} behave more to the intended behaviour.
 */
public class LineChartRendererImpl extends LineChartRenderer {

	/**
	 * Stands in for mXBounds while drawCubicBezier runs, so that any call to set during the base
	 * curve drawing limits it to the current segment instead of the visible range.
	 */
	private final class SegmentBounds extends XBounds {

		int segmentEndIndex;
		int segmentStartIndex;

		private SegmentBounds() {
			super();
		}

		/**
		 * Update the minimum and maximum to reflect the segment start- and end index.
		 */
		@Override
		public void set(BarLineScatterCandleBubbleDataProvider chart, IBarLineScatterCandleBubbleDataSet dataSet) {
			// This writes through the outer mXBounds field, which is this same object only while
			// drawCubicBezier has swapped it in.
			mXBounds.min = segmentStartIndex;
			mXBounds.max = segmentEndIndex;
			// The x phase is clamped to 0..1 and scales the segment length; for example a segment
			// from 4 to 10 at phase 0.5 gets range 3, so indices 4 to 7 are drawn.
			float phaseX = Math.max(0.f, Math.min(1.f, mAnimator.getPhaseX()));
			mXBounds.range = (int) ((mXBounds.max - mXBounds.min) * phaseX);
		}

	}

	/**
	 * A 2-value wide buffer used in drawMarkers.
	 */
	private final float[] m_pointBuffer = new float[2];

	/**
	 * One shape renderer per style string, created the first time that style is drawn; styles that
	 * don't map to a shape are never cached.
	 */
	private final Map<String, IShapeRenderer> m_rendererCache = new HashMap<>(ScatterShape.values().length);

	/**
	 * Adapter for scatter data set used to draw markers.
	 */
	private final ScatterDataSet m_scatterDataSetAdapter;

	/**
	 * Line buffer used in drawLinear.
	 */
	private float[] mLineBuffer = new float[0];

	public LineChartRendererImpl(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(chart, animator, viewPortHandler);
		// The empty scatter data set only carries the shape size and hole settings that
		// IShapeRenderer.renderShape reads; its entries are never used.
		m_scatterDataSetAdapter = new ScatterDataSet(Collections.<Entry> emptyList(), "");
		m_scatterDataSetAdapter.setScatterShapeHoleRadius(0f);
		m_scatterDataSetAdapter.setScatterShapeHoleColor(0x112233);
	}

	/**
	 * Draws the line markers.
	 */
	@Override
	public void drawExtras(final Canvas c) {
		// Overrides the extras without calling the base class, so markers from the point data are
		// drawn in place of the base class's extras.
		drawMarkers(c);
	}

	/**
	 * Draws one shape per visible point that has a y value, using the marker settings stored on
	 * that point.
	 */
	protected void drawMarkers(Canvas canvas) {

		mRenderPaint.setStyle(Style.FILL);

		float phaseY = mAnimator.getPhaseY();

		m_pointBuffer[0] = 0f;
		m_pointBuffer[1] = 0f;

		final List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

		for (int i = 0; i < dataSets.size(); i++) {

			ILineDataSet dataSet = dataSets.get(i);

			// Sets that are hidden, have circles turned off or have no entries get no markers.
			if (!dataSet.isVisible() || !dataSet.isDrawCirclesEnabled() || dataSet.getEntryCount() == 0) {
				continue;
			}

			mCirclePaintInner.setColor(dataSet.getCircleHoleColor());

			Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

			mXBounds.set(mChart, dataSet);

			Entry e;
			int index = mXBounds.min;
			final int end = mXBounds.range + mXBounds.min;

			// The loop ends on a null entry or on the first point past the right edge; because the
			// entries are sorted by x, no later point can be visible.
			while (index <= end) {

				e = dataSet.getEntryForIndex(index);

				if (e == null) {
					break;
				}

				// Points with a missing y are skipped before any transformation, and the index is
				// advanced here because the increment further down is never reached.
				if (((PointExtraData) e.getData()).isYValueNotGiven()) {
					index++;
					continue;
				}

				m_pointBuffer[0] = e.getX();
				m_pointBuffer[1] = e.getY() * phaseY;

				trans.pointValuesToPixel(m_pointBuffer);

				if (!mViewPortHandler.isInBoundsRight(m_pointBuffer[0])) {
					break;
				}

				// The index is advanced before the left-edge and y checks, so those continues move
				// on to the next point.
				index++;

				if (!mViewPortHandler.isInBoundsLeft(m_pointBuffer[0]) || !mViewPortHandler.isInBoundsY(m_pointBuffer[1])) {
					continue;
				}

				// Entries whose data is not LinePointExtraData have no marker settings and are
				// skipped.
				if (!(e.getData() instanceof LinePointExtraData)) {
					continue;
				}

				final LinePointExtraData extraData = (LinePointExtraData) e.getData();
				mRenderPaint.setColor(extraData.getMarkerColor());
				final float markerSize = extraData.getMarkerSize();
				// The size is written to the shared adapter before the checks below; a null style
				// or a zero size means this point draws no marker.
				m_scatterDataSetAdapter.setScatterShapeSize(markerSize);
				final String markerStyle = extraData.getMarkerStyle();

				if (markerStyle == null) {
					continue;
				}

				if (markerSize == 0f) {
					continue;
				}

				IShapeRenderer renderer = m_rendererCache.get(markerStyle);

				if (renderer == null) {
					// The style name is parsed only when it is not already cached; an unknown name
					// yields null and the point is skipped, and this repeats for every such point.
					final ScatterShape scatterShape = LineMarkerStyle.instanceOf(markerStyle);

					if (scatterShape == null) {
						continue;
					}

					renderer = ScatterDataSet.getRendererForShape(scatterShape);

					if (renderer == null) {
						continue;
					}

					m_rendererCache.put(markerStyle, renderer);
				}

				renderer.renderShape(canvas, m_scatterDataSetAdapter, mViewPortHandler, m_pointBuffer[0], m_pointBuffer[1], mRenderPaint);

			}
		}

	}

	/**
	 * Method ignores null values in drawing.
	 */
	@SuppressWarnings({ "rawtypes" })
	@Override
	protected void drawLinear(Canvas c, ILineDataSet dataSet) {

		int entryCount = dataSet.getEntryCount();

		final boolean isDrawSteppedEnabled = dataSet.isDrawSteppedEnabled();
		// Stepped lines need two segments per pair of entries (4 points, 8 floats), while plain
		// lines need one (2 points, 4 floats).
		final int pointsPerEntryPair = isDrawSteppedEnabled ? 4 : 2;

		Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

		float phaseY = mAnimator.getPhaseY();

		mRenderPaint.setStyle(Style.STROKE);

		Canvas canvas = null;

		// if the data-set is dashed, draw on bitmap-canvas
		if (dataSet.isDashedLineEnabled()) {
			// mBitmapCanvas is non-null only while drawData runs, which is where this method is
			// reached for dashed sets.
			canvas = mBitmapCanvas;
		} else {
			canvas = c;
		}

		mXBounds.set(mChart, dataSet);

		// if drawing filled is enabled
		if (dataSet.isDrawFilledEnabled() && entryCount > 0) {
			// The fill goes to the original canvas before any line is drawn, so the lines appear
			// on top of it.
			drawLinearFill(c, dataSet, trans, mXBounds);
		}

		// The buffer is reallocated to twice the floats one pair needs: a plain line grows from 0
		// to 8 floats, and a stepped line from 8 or less to 16.
		if (mLineBuffer.length <= pointsPerEntryPair * 2) {
			mLineBuffer = new float[pointsPerEntryPair * 4];
		}

		Entry e1, e2;

		for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++) {

			e1 = dataSet.getEntryForIndex(j);
			if (e1 == null) {
				continue;
			}

			PointExtraData extraData = (PointExtraData) e1.getData();
			// A point with no y starts no segment, and no segment from the previous point reached
			// it either, which leaves a gap on both sides.
			if (extraData.isYValueNotGiven()) {
				continue;
			}

			mLineBuffer[0] = e1.getX();
			mLineBuffer[1] = e1.getY() * phaseY;

			// Every index below the bounds' max has a successor; at the last index the segment
			// collapses onto the point itself.
			if (j < mXBounds.max) {

				e2 = dataSet.getEntryForIndex(j + 1);

				if (e2 == null) {
					break;
				}

				extraData = (PointExtraData) e2.getData();
				// When the next point has no y, this point draws nothing, because the line would
				// run into the gap.
				if (extraData.isYValueNotGiven()) {
					continue;
				}

				// A step runs horizontally from e1 to e2's x at e1's height, then vertically to
				// e2's height.
				if (isDrawSteppedEnabled) {
					mLineBuffer[2] = e2.getX();
					mLineBuffer[3] = mLineBuffer[1];
					mLineBuffer[4] = mLineBuffer[2];
					mLineBuffer[5] = mLineBuffer[3];
					mLineBuffer[6] = e2.getX();
					mLineBuffer[7] = e2.getY() * phaseY;
				} else {
					mLineBuffer[2] = e2.getX();
					mLineBuffer[3] = e2.getY() * phaseY;
				}
			} else {
				mLineBuffer[2] = mLineBuffer[0];
				mLineBuffer[3] = mLineBuffer[1];
			}

			trans.pointValuesToPixel(mLineBuffer);

			// Once a segment's start point lies past the right edge, every later segment does too,
			// since x only grows.
			if (!mViewPortHandler.isInBoundsRight(mLineBuffer[0])) {
				break;
			}

			// skip lines that lie outside the bounds
			if (!mViewPortHandler.isInBoundsLeft(mLineBuffer[2]) || (!mViewPortHandler.isInBoundsTop(mLineBuffer[1]) && !mViewPortHandler.isInBoundsBottom(mLineBuffer[3]))) {
				continue;
			}

			// Set the color for the currently drawn line. If you want to draw with different
			// colors, you have to call drawLines() or drawLine() multiple times.
			mRenderPaint.setColor(dataSet.getColor(j));

			// The float count is pointsPerEntryPair times two: 4 floats for one line, or 8 for the
			// two lines of a step.
			canvas.drawLines(mLineBuffer, 0, pointsPerEntryPair * 2, mRenderPaint);
		}

		// Clears any path effect so that it does not affect later drawing with the shared paint.
		mRenderPaint.setPathEffect(null);

	}

	/**
	 * Method stores the bitmap canvas used by {@link #drawLinear(Canvas, ILineDataSet)} for dashed lines.
	 */
	@Override
	public void drawData(Canvas mBitmapCanvas) {
		// The incoming canvas is stored in the field so that drawLinear can pick it for dashed
		// sets, and it is cleared once every visible set has been drawn.
		this.mBitmapCanvas = mBitmapCanvas;
		for (ILineDataSet set : mChart.getLineData().getDataSets()) {
			if (set.isVisible()) {
				drawDataSet(mBitmapCanvas, set);
			}
		}
		this.mBitmapCanvas = null;
	}

	/**
	 * Method ignores null values in drawing.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected void drawCubicBezier(ILineDataSet dataSet) {

		// The original bounds are filled from the chart first, and their min and max are saved
		// before mXBounds is replaced.
		mXBounds.set(mChart, dataSet);

		final XBounds originalBounds = mXBounds;
		final int max = mXBounds.max;
		final int min = mXBounds.min;

		// A run of consecutive points with a y value forms a segment. A lone point between gaps is
		// dropped, while a run still open at max is drawn even if it holds a single point. For
		// example, with indices 0 to 6 and 2 and 5 missing, the base curve is drawn for 0–1, then
		// 3–4, then 6–6.
		final SegmentBounds segmentBounds = new SegmentBounds();
		mXBounds = segmentBounds;

		segmentBounds.segmentStartIndex = -1;

		int index;
		Entry entry;

		for (index = min; index <= max; ++index) {

			entry = dataSet.getEntryForIndex(index);
			// The cast expects every entry in the bounds to carry PointExtraData.
			PointExtraData extraData = (PointExtraData) entry.getData();

			if (extraData.isYValueNotGiven()) {

				if (segmentBounds.segmentStartIndex != -1) {

					if (segmentBounds.segmentStartIndex == index - 1) {
						segmentBounds.segmentStartIndex = -1;
						continue;
					}

					segmentBounds.segmentEndIndex = index - 1;
					super.drawCubicBezier(dataSet);
					segmentBounds.segmentStartIndex = -1;
				}

				continue;
			}

			if (segmentBounds.segmentStartIndex == -1) {
				segmentBounds.segmentStartIndex = index;
			}

		}

		// Draws the run that is still open when the loop reaches max.
		if (index - 1 == max) {
			if (segmentBounds.segmentStartIndex != -1) {
				segmentBounds.segmentEndIndex = index - 1;
				super.drawCubicBezier(dataSet);
			}
		}

		// The chart's own bounds object is restored so later drawing steps see the visible range
		// again.
		mXBounds = originalBounds;
	}

	@Override
	protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {

		// The fill alpha replaces the color's top byte; for example alpha 0x80 with color
		// 0xFF336699 gives 0x80336699.
		int color = (fillAlpha << 24) | (fillColor & 0xffffff);

		// The paint is shared with line drawing, so its style and color are saved here and
		// restored after the fill.
		Style previous = mRenderPaint.getStyle();
		final int previousColor = mRenderPaint.getColor();

		boolean changeStyle = (previous != Style.FILL);
		boolean changeColor = (previousColor != color);

		// "
		// In Skia, we've precomputed the alpha into the color, so even
		// though we changed the alpha, it won't change in the paint.
		// "

		if (changeStyle) {
			mRenderPaint.setStyle(Style.FILL);
		}

		if (changeColor) {
			mRenderPaint.setColor(color);
		}

		c.drawPath(filledPath, mRenderPaint);

		if (changeStyle) {
			mRenderPaint.setStyle(previous);
		}

		if (changeColor) {
			mRenderPaint.setColor(previousColor);
		}

	}

	/**
	 * Method ignores null values in filling.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {

		// The base class's reusable path is used; generateFilledPath resets it for each segment,
		// so one object serves every run.
		Path filled = mGenerateFilledPathBuffer;
		filled.reset();

		final int max = bounds.max;
		final int min = bounds.min;

		int segmentStartIndex = -1;
		Entry entry;
		PointExtraData data;

		int index;

		for (index = min; index <= max; ++index) {

			entry = dataSet.getEntryForIndex(index);
			data = (PointExtraData) entry.getData();

			// A missing y closes the current run; a run of a single point gets no fill, because
			// the area would be zero.
			if (data.isYValueNotGiven()) {

				if (segmentStartIndex != -1) {
					if (segmentStartIndex != index - 1) {
						generateFilledPath(dataSet, segmentStartIndex, index - 1, filled);
						trans.pathValueToPixel(filled);
						drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
					}
					segmentStartIndex = -1;
				}

				continue;
			}

			if (segmentStartIndex == -1) {
				segmentStartIndex = index;
			}

		}

		// Once the loop has finished, index is max + 1, so a run that reaches the last index is
		// filled here.
		final int endIndex = index - 1;
		if (endIndex == max) {
			if (segmentStartIndex != -1) {
				generateFilledPath(dataSet, segmentStartIndex, endIndex, filled);
				trans.pathValueToPixel(filled);
				drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
			}
		}

	}

	/**
	 * Generates the filled path for the given segment, using lineTo() for every point.
	 */
	@SuppressWarnings({ "rawtypes" })
	private void generateFilledPath(final ILineDataSet dataSet, final int startIndex, final int endIndex, final Path outputPath) {

		// The fill baseline comes from the data set's fill formatter; every path starts and ends
		// on that y.
		final float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
		final float phaseY = mAnimator.getPhaseY();
		// Stepped mode is read from the data set's mode here, while drawLinear reads
		// isDrawSteppedEnabled.
		final boolean isDrawSteppedEnabled = dataSet.getMode() == LineDataSet.Mode.STEPPED;

		outputPath.reset();

		Entry entry = null;

		for (int x = startIndex; x <= endIndex; ++x) {
			
			final Entry currentEntry = dataSet.getEntryForIndex(x);

			// The path starts on the baseline under the first point, then climbs to it; later
			// points get a horizontal step first when the mode is stepped. For example, a plain
			// path over (1,2) and (3,4) with baseline 0 runs (1,0), (1,2), (3,4), (3,0), then
			// closes.
			if (entry == null) {
				outputPath.moveTo(currentEntry.getX(), fillMin);
				outputPath.lineTo(currentEntry.getX(), currentEntry.getY() * phaseY);
			} else {
				if (isDrawSteppedEnabled) {
					outputPath.lineTo(currentEntry.getX(), entry.getY() * phaseY);
				}
				outputPath.lineTo(currentEntry.getX(), currentEntry.getY() * phaseY);
			}
			entry = currentEntry;
		}

		// Drops back to the baseline under the last point so that the closed path encloses the
		// area under the segment.
		if (entry != null) {
			outputPath.lineTo(entry.getX(), fillMin);
		}

		outputPath.close();

	}

}
