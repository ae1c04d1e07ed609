/*
 * Turns server-side chart widget settings into MPAndroidChart configuration: legend visibility,
 * position, font and offsets, axis label fonts, colours and placement, grid lines, and viewport
 * offsets. Sizes come from the server font size mapped through the display context and scaled by a
 * ratio from getRatio or recomputeIfNeeded. The axis-label methods route the widget's vertical and
 * horizontal axes onto the chart's left, right and X axes, and can swap them. setFaceOffset and
 * resetFakeOffset work as a pair that temporarily swaps a legend offset. Further helpers clip
 * label text, pick how many horizontal labels to skip, and compute base values and padded bounds
 * for bar axes.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.cytefen.android.activity.dashboard.view.ChartDelegate;
import com.cytefen.android.activity.dashboard.view.DisplayData;
import com.cytefen.android.activity.dashboard.view.DisplayDataAccessor;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.LineStyle;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.model.widgets.chart.Axis;
import com.cytefen.android.model.widgets.chart.LegendInfo;
import com.cytefen.android.model.widgets.chart.Location;
import com.cytefen.android.model.widgets.chart.Point;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.widgets.celldisplay.CellDisplayContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ChartUtils {

    /**
     * Callback that draws one horizontal axis label; drawHorizontalLabels calls it once per entry
     * and passes it the skip size, leaving the painter to decide which positions to draw.
     */
    interface LabelPainter {
        void drawLabel(int position, int direction, int labelSkipSize, float labelRotationAngleDegrees, float[] anchor,
                float axisLabelsOffsetPixels, Canvas c, MPPointF p, float xOffset, float yOffset);
    }

    /**
     * Shared scratch paint for measuring legend labels; each truncateLegendIfNeeded call
     * overwrites its settings before it measures anything.
     */
    private static final TextPaint PAINT_FOR_MEASUREMENT = new TextPaint();

    /**
     * Compute the appropriate top offset from the vertical axis label font size.
     */
    public static float computeTopOffset(ChartWidget chartWidget, CellDisplayContext displayContext, float ratio) {
        // Maps the vertical axis label's server font size to a display size, so a chart without a
        // vertical axis cannot be passed here.
        float variableFontSize = displayContext.mapServerFontSize(chartWidget.getVerticalAxis().
                getAxisLabelStyledText().style.getServerFontSize());
        // Example: a mapped size of 16 with ratio 0.5 gives 8, and the method returns half of
        // that, 4.
        float variableTopOffset = variableFontSize * ratio;
        return variableTopOffset / 2;
    }

    /**
     * Turn off the native MPAndroidChart chart title.
     */
    public static void disableNativeTitle(Chart chart) {
        // An empty description text makes the chart's built-in title draw nothing.
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
    }

    /**
     * Return an array of strings ellipsed to fit within the given bounds.
     *
     * In the case of a multiline chart ellipsize the midsection first, then ellipsize the first and last texts
     * relative to their neighbours.
     */
    static String[] ellipseText(final TextPaint textPaint, Rect textBounds, String[] texts, float width,
                                boolean multiline) {
        // The result array has the same length and order as texts; the inputs are not modified.
        String[] result = new String[texts.length];
        // With three or more multiline texts, the middle entries are clipped first, because the
        // outer two are then clipped against their already clipped neighbours.
        if (multiline && texts.length > 2) {
            int lastIndex = texts.length - 1;
            for (int i = 1; i < lastIndex; i++) {
                CharSequence s = TextUtils.ellipsize(texts[i], textPaint, width, TextUtils.TruncateAt.END);
                // The reference comparison keeps the original string whenever ellipsize hands back
                // the same object, and converts only a new CharSequence.
                if (s != texts[i]) {
                    result[i] = s.toString();
                } else {
                    result[i] = texts[i];
                }
            }
            // The last text loses half the rendered width of the clipped text before it, so a wide
            // neighbour leaves it less room.
            result[lastIndex] = ellipsize(result[texts.length - 2], texts[lastIndex], width, textPaint, textBounds);
            // The first text is clipped the same way, measured against the clipped second entry.
            result[0] = ellipsize(result[1], texts[0], width, textPaint, textBounds);
        } else {
            // With one or two texts, or when not multiline, each text is clipped to the full width
            // on its own.
            for (int i = 0; i < texts.length; i++) {
                CharSequence s = TextUtils.ellipsize(texts[i], textPaint, width, TextUtils.TruncateAt.END);
                if (s != texts[i]) {
                    result[i] = s.toString();
                } else {
                    result[i] = texts[i];
                }
            }
        }
        return result;
    }

    /**
     * Clips nanToClip to the allotted width minus half the pixel width of midText. Example: a 41
     * px wide neighbour gives an overhang of 20 because of integer division, so with 100 px
     * allotted the text is clipped to 80 px.
     */
    private static String ellipsize(String midText, String nanToClip, float allotedWidth, TextPaint textPaint, Rect textBounds) {
        // textBounds is a caller-supplied scratch Rect, and its contents are overwritten here.
        textPaint.getTextBounds(midText, 0, midText.length(), textBounds);
        float internalOverhang = textBounds.width() / 2;
        CharSequence clipped3L2 = TextUtils.ellipsize(nanToClip, textPaint, allotedWidth - internalOverhang, TextUtils.TruncateAt.END);
        if (clipped3L2 != nanToClip) {
            return clipped3L2.toString();
        } else {
            return nanToClip;
        }
    }

    /**
     * Compute and assign xOffset and yOffset from the given RectF.
     */
    public static void computeLegendOffset(Legend legendConfig, RectF extraOffsets, RectF legendOffsets) {

        // Only the side that matches the legend's position is copied, and only when its extra
        // offset is non-zero; the other fields of legendOffsets keep their values.
        Legend.LegendPosition position = legendConfig.getPosition();

        if (position == Legend.LegendPosition.LEFT_OF_CHART && extraOffsets.left != 0f) {
            legendOffsets.left = extraOffsets.left;
        }
        if (position == Legend.LegendPosition.ABOVE_CHART_CENTER && extraOffsets.top != 0f) {
            legendOffsets.top = extraOffsets.top;
        }
        if (position == Legend.LegendPosition.RIGHT_OF_CHART && extraOffsets.right != 0f) {
            legendOffsets.right = extraOffsets.right;
        }
        if (position == Legend.LegendPosition.BELOW_CHART_CENTER && extraOffsets.bottom != 0f) {
            legendOffsets.bottom = extraOffsets.bottom;
        }

    }

    /**
     * Replaces the legend's X or Y offset with the extra offset on the side where the legend sits
     * and returns the previous offset, so that resetFakeOffset can restore it afterwards. It
     * returns 0 when the position matches no side or that side's extra offset is 0.
     */
    static float setFaceOffset(Legend legendConfig, RectF extraOffsets) {

        Legend.LegendPosition position = legendConfig.getPosition();

        if (position == Legend.LegendPosition.LEFT_OF_CHART && extraOffsets.left != 0f) {
            float retVal = legendConfig.getXOffset();
            // The Legend offset setters take dp, so the pixel extra offset is converted first.
            legendConfig.setXOffset(Utils.convertPixelsToDp(extraOffsets.left));
            return retVal;
        }
        if (position == Legend.LegendPosition.ABOVE_CHART_CENTER && extraOffsets.top != 0f) {
            float retVal = legendConfig.getYOffset();
            legendConfig.setYOffset(Utils.convertPixelsToDp(extraOffsets.top));
            return retVal;
        }
        if (position == Legend.LegendPosition.RIGHT_OF_CHART && extraOffsets.right != 0f) {
            float retVal = legendConfig.getXOffset();
            legendConfig.setXOffset(Utils.convertPixelsToDp(extraOffsets.right));
            return retVal;
        }
        if (position == Legend.LegendPosition.BELOW_CHART_CENTER && extraOffsets.bottom != 0f) {
            float retVal = legendConfig.getYOffset();
            legendConfig.setYOffset(Utils.convertPixelsToDp(extraOffsets.bottom));
            return retVal;
        }
        return 0;
    }

    /**
     * Restores the offset that setFaceOffset returned, converting it from pixels to dp for the
     * setter; when originalOffset is 0 nothing is changed, which matches the 0 that setFaceOffset
     * returns when it changed nothing.
     */
    static void resetFakeOffset(Legend legendConfig, float originalOffset) {

        Legend.LegendPosition position = legendConfig.getPosition();

        if (position == Legend.LegendPosition.LEFT_OF_CHART && originalOffset != 0f) {
            legendConfig.setXOffset(Utils.convertPixelsToDp(originalOffset));
        } else if (position == Legend.LegendPosition.ABOVE_CHART_CENTER && originalOffset != 0f) {
            legendConfig.setYOffset(Utils.convertPixelsToDp(originalOffset));
        } else if (position == Legend.LegendPosition.RIGHT_OF_CHART && originalOffset != 0f) {
            legendConfig.setXOffset(Utils.convertPixelsToDp(originalOffset));
        } else if (position == Legend.LegendPosition.BELOW_CHART_CENTER && originalOffset != 0f) {
            legendConfig.setYOffset(Utils.convertPixelsToDp(originalOffset));
        }

    }

    /**
     * Set the text size on the given object, determined from the style and context density.
     *
     * @return the text size in pixels, or 0 if there is no text
     */
    public static <T extends ComponentBase> float setTextSize(Class<T> type, T componentBase, Widget.StyledText text,
                                                              CellDisplayContext context, float ratio) {
        // A null styled text leaves the component's size untouched and reports 0, and
        // initializeLegend then uses that 0 as the legend form size.
        if (text == null) {
            return 0f;
        }
        // Example: a server font mapped to 20 px with ratio 0.5 gives a 10 px text size.
        final float textSize = context.mapServerFontSize(text.style.getServerFontSize()) * ratio;
        // Set the pixel size directly on the field; fall back to the setter, which expects dp.
        if (! ReflectionHelper.tryToSetField(type, componentBase, "mTextSize", textSize)) {
            componentBase.setTextSize(Utils.convertPixelsToDp(textSize));
        }
        return textSize;
    }

    /**
     * Scales chart text for small cells: the cell height divided by the height of maxRows minimum
     * column units, capped at 1 so text is never enlarged.
     */
    public static float getRatio(int cellHeight, int maxRows, DisplayData displayData) {
        // Example: cellHeight 300, maxRows 4 and a unit width of 100 give 300 / 400 = 0.75; a
        // cellHeight of 500 gives 1.25, which is then capped.
        float ratio = (float) cellHeight / (maxRows * DisplayDataAccessor.getWidgetMinColumnUnitWidth(displayData));
        if (ratio > 1f) {
            ratio = 1f;
        }
        return ratio;
    }

    /**
     * Initialize the given Legend with the given ChartWidget.
     */
    public static void initializeLegend(ChartWidget chartWidget, Legend legend, CellDisplayContext context, float ratio,
                                        Resources resources, boolean axesAreSwapped, boolean forceLayout,
                                        ChartDelegate chartDelegate) {
        // Sets enabled state, position, typeface, colour, text size, word wrap and a circle form
        // on the legend. Location or style settings are applied only after the checks below decide
        // that there is something to show.
        Assume.notNull(chartWidget);
        LegendInfo legendInfo = chartWidget.getLegend();

        // If there is no legend info, don't show a legend.
        if (legendInfo == null) {
            legend.setEnabled(false);
            return;
        }

        // Hide the legend if there are no labels to show (point labels for a pie chart, series titles otherwise).
        boolean hideBecauseLabelsMatchSeries;
        ArrayList<Series> series = chartWidget.getSeries();
        // An empty series list falls through to hiding the legend.
        if (!series.isEmpty()) {
            Series rootSeries = series.get(0);
            // For a pie chart the first series' point labels make up the legend, so the legend is
            // shown only when at least one point has non-empty xtext.
            if ("PIE".equalsIgnoreCase(rootSeries.getSeriesType())) {
                ArrayList<Point> points = rootSeries.getPoints();

                hideBecauseLabelsMatchSeries = true;
                for (Point point : points) {
                    if (!TextUtils.isEmpty(point.xtext)) {
                        hideBecauseLabelsMatchSeries = false;
                        break;
                    }
                }
            } else {
                // For other chart types the legend shows series titles, so it is kept only when at
                // least one series has a non-empty title.
                hideBecauseLabelsMatchSeries = true;
                for (Series seriesItem : series) {
                    if (!TextUtils.isEmpty(seriesItem.getTitle())) {
                        hideBecauseLabelsMatchSeries = false;
                        break;
                    }
                }
            }

        } else {
            hideBecauseLabelsMatchSeries = true;
        }

        if (hideBecauseLabelsMatchSeries) {
            legend.setEnabled(false);
            return;
        }

        // This must come before setLegendLocation, which can disable the legend again for
        // Location.NONE; styling is still applied in that case.
        legend.setEnabled(true);

        Widget.StyledText styledText = legendInfo.getLegendFormat();
        Assume.notNull(styledText);
        Location location = legendInfo.getLocation();
        Assume.notNull(location);

        // Mobile style or a forced layout hands the placement to the chart delegate, which may
        // place it differently from the saved location.
        setLegendLocation(legend, location, context.shouldUseMobileStyle(), forceLayout, axesAreSwapped,
                chartDelegate);
        legend.setTypeface(FontUtil.getTypeface(resources, styledText.style.getServerTypeface(),
                styledText.style.getFontStyle()));
        legend.setTextColor(styledText.style.getTextColor());
        // The returned pixel size drives the form size below, so the legend circles match the
        // label text height.
        float variableFontSize = ChartUtils.setTextSize(Legend.class, legend, styledText, context, ratio);
        legend.setWordWrapEnabled(true);
        // The form size setter takes dp, so the pixel text size is converted.
        legend.setFormSize(Utils.convertPixelsToDp(variableFontSize));
        legend.setForm(Legend.LegendForm.CIRCLE);
    }

    /**
     * Set the legend location based on the given location, mobile style and forceLayout.
     * With mobile style or forced layout, the chart delegate decides the location.
     */
    public static void setLegendLocation(Legend legend, Location savedLocation, boolean shouldUseMobileStyle,
                                         boolean forceLayout, boolean axesAreSwapped, ChartDelegate chartDelegate) {

        // When the delegate handles placement, the saved location is passed through and none of
        // the switch cases run here, including the NONE case.
        if (shouldUseMobileStyle || forceLayout) {
            chartDelegate.setLegendLocation(legend, savedLocation, axesAreSwapped);
        } else {
            switch (savedLocation) {
                // NONE turns the legend off and leaves its position unchanged.
                case NONE:
                    legend.setEnabled(false);
                    return;
                case LEFT:
                    legend.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
                    break;
                case TOP:
                    legend.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
                    break;
                case RIGHT:
                    legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
                    break;
                case BOTTOM:
                    legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
                    break;
            }
        }
    }

    /**
     * Clears both custom bounds so MPAndroidChart computes the axis range from the data again.
     */
    public static void resetAxisBounds(AxisBase axisBase) {
        axisBase.resetAxisMinimum();
        axisBase.resetAxisMaximum();
    }

    /**
     * Return the given ratio or recompute a new ratio on mobile style.
     */
    public static float recomputeIfNeeded(float ratio, int cellHeight, int maxRows, DisplayData displayData) {
        // Without mobile style the caller's ratio is kept unchanged.
        if (!displayData.shouldUseMobileStyle()) {
            return ratio;
        }
        return getRatio(cellHeight, maxRows, displayData);
    }

    public static void resetMarker(Chart<?> chart) {
        // Passing null clears any highlighted value, so any marker drawn for it disappears; false
        // means no selection listener is notified.
        chart.highlightValue(null, false);
    }

    public static void setDrawGridLines(BarLineChartBase<?> chart, LineStyle horizontalLineStyle,
                                        LineStyle verticalLineStyle) {
        // The left axis grid follows the vertical line style and the X axis grid follows the
        // horizontal style; the right axis never draws a grid, so a grid is not drawn twice.
        chart.getAxisLeft().setDrawGridLines((LineStyle.NONE != verticalLineStyle));
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines((LineStyle.NONE != horizontalLineStyle));
    }

    public static void truncateLegendIfNeeded(Chart<?> chart, Widget.StyledText legend,
                                              CellDisplayContext context, final float width) {

        // Side legends get at most 30% of the chart width per label, for example 120 px of a 400
        // px chart.
        float allowedWidth = width * 0.3f;

        Legend.LegendPosition position = chart.getLegend().getPosition();
        // Legends above or below the chart are not truncated.
        if (position == Legend.LegendPosition.ABOVE_CHART_CENTER ||
                position == Legend.LegendPosition.BELOW_CHART_CENTER) {
            return;
        }

        // Copies the renderer's label paint so typeface and other settings match what is drawn,
        // then applies the text size taken from the style without the ratio.
        PAINT_FOR_MEASUREMENT.set(chart.getLegendRenderer().getLabelPaint());
        PAINT_FOR_MEASUREMENT.setTextSize(
                context.mapServerFontSize(legend.style.getServerFontSize()));

        // Labels are rewritten in place on the legend entries, so a later call measures labels
        // that may already be clipped.
        for (LegendEntry entry : chart.getLegend().getEntries()) {
            CharSequence s = TextUtils.ellipsize(entry.label, PAINT_FOR_MEASUREMENT,
                    allowedWidth, TextUtils.TruncateAt.END);
            if (s != entry.label) {
                entry.label = s.toString();
            }
        }

    }

    /**
     * Initialize the axis paint based on the given ChartWidget.
     */
    public static void initializeAxisPaint(BarLineChartBase chart, Resources resources, ChartWidget chartWidget) {
        // Only the typeface and colour of the renderer paint are set here; the renderer that gets
        // them is chosen by where the vertical axis is placed.
        Axis mVerticalAxis = chartWidget.getVerticalAxis();
        if (mVerticalAxis != null) {
            if (mVerticalAxis.getLocation() == Location.LEFT) {
                initializePaint(resources, mVerticalAxis.getAxisLabelStyledText(),
                        chart.getRendererLeftYAxis().getPaintAxisLabels());
            } else if (mVerticalAxis.getLocation() == Location.RIGHT) {
                initializePaint(resources, mVerticalAxis.getAxisLabelStyledText(),
                        chart.getRendererRightYAxis().getPaintAxisLabels());
            }
        }

        // A horizontal axis in any position other than top or bottom leaves the X axis paint
        // untouched.
        Axis mHorizontalAxis = chartWidget.getHorizontalAxis();
        if (mHorizontalAxis != null &&
                (mHorizontalAxis.getLocation() == Location.TOP ||
                        mHorizontalAxis.getLocation() == Location.BOTTOM)) {
            initializePaint(resources, mHorizontalAxis.getAxisLabelStyledText(),
                    chart.getRendererXAxis().getPaintAxisLabels());
        }
    }

    /**
     * Applies the style's typeface and colour to the paint; a null style leaves the paint
     * untouched.
     */
    private static void initializePaint(Resources resources, Widget.StyledText axisLabelStyledText, Paint paint) {
        if (axisLabelStyledText == null) {
            return;
        }

        Typeface typeface = FontUtil.getTypeface(resources, axisLabelStyledText.style.getServerTypeface(),
                axisLabelStyledText.style.getFontStyle());
        paint.setTypeface(typeface);
        paint.setColor(axisLabelStyledText.style.getTextColor());
    }

    /**
     * Initialize the axis labels for the given chart.
     *
     * @param axesAreSwapped If false, initialize chart according to horizontalAxis and verticalAxis on widget. If true,
     *                       the widget's vertical axis is drawn as the horizontal one and vice versa, placed by their
     *                       locations.
     */
    public static void initializeAxisLabels(BarLineChartBase<?> chart, float ratio, ChartWidget chartWidget,
                                            DisplayData displayContext, Resources resources, boolean axesAreSwapped) {

        // In swapped mode both axes are read without a null check, so this path expects both to be
        // present on the widget.
        Axis verticalAxis = chartWidget.getVerticalAxis();
        Axis horizontalAxis = chartWidget.getHorizontalAxis();
        
        if (axesAreSwapped) {
            
            // Swapped: a left vertical axis is drawn at the bottom and a right one at the top,
            // each through a new Axis built from the location name and the original axis. A null
            // location hides the X axis labels, and any other location leaves the X axis
            // untouched.
            Location location = verticalAxis.getLocation();
            if (location == null) {
                initializeHorizontalAxisLabels(chart, ratio, displayContext, resources, null);
            } else if (location == Location.LEFT) {
                verticalAxis = new Axis(Location.BOTTOM.toString(), verticalAxis);
                initializeHorizontalAxisLabels(chart, ratio, displayContext, resources, verticalAxis);
            } else if (location == Location.RIGHT) {
                verticalAxis = new Axis(Location.TOP.toString(), verticalAxis);
                initializeHorizontalAxisLabels(chart, ratio, displayContext, resources, verticalAxis);
            }
            
            // Likewise, a top horizontal axis becomes the left axis and a bottom one the right
            // axis.
            location = horizontalAxis.getLocation();
            if (location == null) {
                initializeVerticalAxisLabels(chart, ratio, displayContext, resources, null);
            } else if (location == Location.TOP) {
                horizontalAxis = new Axis(Location.LEFT.toString(), horizontalAxis);
                initializeVerticalAxisLabels(chart, ratio, displayContext, resources, horizontalAxis);
            } else if (location == Location.BOTTOM) {
                horizontalAxis = new Axis(Location.RIGHT.toString(), horizontalAxis);
                initializeVerticalAxisLabels(chart, ratio, displayContext, resources, horizontalAxis);
            }

        } else {
            // Not swapped: each widget axis drives the chart axis of the same orientation.
            initializeVerticalAxisLabels(chart, ratio, displayContext, resources, verticalAxis);
            initializeHorizontalAxisLabels(chart, ratio, displayContext, resources, horizontalAxis);
        }
    }

    /**
     * Only one of the left and right Y axes shows labels: the one named by the axis location. A
     * null axis or any other location turns off labels on both.
     */
    private static void initializeVerticalAxisLabels(BarLineChartBase<?> chart, float ratio,
                                                     CellDisplayContext displayContext, Resources resources, Axis verticalAxis) {
        if (verticalAxis != null) {
            Widget.StyledText styledTextVertical = verticalAxis.getAxisLabelStyledText();
            // Mobile style replaces the server text style with the result of
            // Widget.overrideStyledText on a fresh CellStyleManager.
            if (displayContext.shouldUseMobileStyle()) {
                styledTextVertical = Widget.overrideStyledText(new CellStyleManager(), styledTextVertical);
            }
            CellStyleManager.Style styleVertical = styledTextVertical.style;
            if (verticalAxis.getLocation() == Location.LEFT) {
                // Hidden labels turn off both Y axes and return early, so the custom-limit step
                // below is skipped.
                if (verticalAxis.shouldHideLabels()) {
                    chart.getAxisLeft().setDrawLabels(false);
                    chart.getAxisRight().setDrawLabels(false);
                    return;
                } else {
                    ChartUtils.setTextSize(YAxis.class, chart.getAxisLeft(), styledTextVertical, displayContext,
                            ratio);
                    chart.getAxisLeft().setDrawLabels(true);
                    chart.getAxisRight().setDrawLabels(false);
                    chart.getAxisLeft().setTextColor(styleVertical.getTextColor());
                    Typeface typeface = FontUtil.getTypeface(resources, styleVertical.getServerTypeface(),
                            styleVertical.getFontStyle());
                    chart.getAxisLeft().setTypeface(typeface);
                }
            } else if (verticalAxis.getLocation() == Location.RIGHT) {
                if (verticalAxis.shouldHideLabels()) {
                    chart.getAxisLeft().setDrawLabels(false);
                    chart.getAxisRight().setDrawLabels(false);
                    return;
                } else {
                    ChartUtils.setTextSize(YAxis.class, chart.getAxisRight(), styledTextVertical, displayContext,
                            ratio);
                    chart.getAxisLeft().setDrawLabels(false);
                    chart.getAxisRight().setDrawLabels(true);
                    chart.getAxisRight().setTextColor(styleVertical.getTextColor());
                    Typeface typeface = FontUtil.getTypeface(resources, styleVertical.getServerTypeface(),
                            styleVertical.getFontStyle());
                    chart.getAxisRight().setTypeface(typeface);
                }
            } else {
                // A vertical axis placed top, bottom or elsewhere shows no Y labels.
                chart.getAxisLeft().setDrawLabels(false);
                chart.getAxisRight().setDrawLabels(false);
            }
            // Apply custom limits to the left axis for position left, otherwise to the right axis.
            if (verticalAxis.hasCustomLimits()) {
                if (verticalAxis.getLocation() == Location.LEFT) {
                    ChartUtils.setAxis(chart.getAxisLeft(), verticalAxis.getMin(), verticalAxis.getMax());
                } else {
                    ChartUtils.setAxis(chart.getAxisRight(), verticalAxis.getMin(), verticalAxis.getMax());
                }
            }
        } else {
            // With no vertical axis, neither Y axis draws labels.
            chart.getAxisLeft().setDrawLabels(false);
            chart.getAxisRight().setDrawLabels(false);
        }
    }

    public static void setAxis(AxisBase yAxis, float min, float max) {
    }

    /**
     * Sets the X axis label position, size, colour and typeface from the axis when it is at the
     * top or bottom; hidden labels, a null axis or any other location turn the X labels off.
     */
    private static void initializeHorizontalAxisLabels(BarLineChartBase<?> chart, float ratio,
                                                       CellDisplayContext displayContext, Resources resources,
                                                       Axis horizontalAxis) {
        if (horizontalAxis != null) {
            Widget.StyledText styledTextHorizontal = horizontalAxis.getAxisLabelStyledText();
            if (displayContext.shouldUseMobileStyle()) {
                styledTextHorizontal = Widget.overrideStyledText(new CellStyleManager(), styledTextHorizontal);
            }
            CellStyleManager.Style styleHorizontal = styledTextHorizontal.style;
            // Hidden labels return before the custom-limit step, just as in the vertical version.
            if (horizontalAxis.getLocation() == Location.TOP) {
                if (horizontalAxis.shouldHideLabels()) {
                    chart.getXAxis().setDrawLabels(false);
                    return;
                } else {
                    ChartUtils.setTextSize(XAxis.class, chart.getXAxis(), styledTextHorizontal, displayContext,
                            ratio);
                    chart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
                    chart.getXAxis().setDrawLabels(true);
                    chart.getXAxis().setTextColor(styleHorizontal.getTextColor());
                    Typeface typeface = FontUtil.getTypeface(resources, styleHorizontal.getServerTypeface(),
                            styleHorizontal.getFontStyle());
                    chart.getXAxis().setTypeface(typeface);
                }
            } else if (horizontalAxis.getLocation() == Location.BOTTOM) {
                if (horizontalAxis.shouldHideLabels()) {
                    chart.getXAxis().setDrawLabels(false);
                    return;
                } else {
                    ChartUtils.setTextSize(XAxis.class, chart.getXAxis(), styledTextHorizontal, displayContext,
                            ratio);
                    chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    chart.getXAxis().setDrawLabels(true);
                    chart.getXAxis().setTextColor(styleHorizontal.getTextColor());
                    Typeface typeface = FontUtil.getTypeface(resources, styleHorizontal.getServerTypeface(),
                            styleHorizontal.getFontStyle());
                    chart.getXAxis().setTypeface(typeface);
                }
            } else {
                chart.getXAxis().setDrawLabels(false);
            }
            // For the horizontal axis custom limits, for position top or bottom set the limits.
            if (horizontalAxis.hasCustomLimits()) {
                ChartUtils.setAxis(chart.getXAxis(), horizontalAxis.getMin(), horizontalAxis.getMax());
            }
        } else {
            chart.getXAxis().setDrawLabels(false);
        }
    }

    /**
     * With invertLabels, the points' ytext values are written in reverse order. For three points,
     * p0.ytext goes to index 2 and p2.ytext to index 0. Otherwise xtext is copied in order, and an
     * empty list gives an empty array.
     */
    public static String[] extractLabels(List<Point> points, boolean invertLabels) {
        String[] labels = new String[points.size()];
        if (invertLabels) {
            for (int i = 0, j = labels.length - 1; i < labels.length; i++, j--) {
                labels[j] = points.get(i).ytext;
            }
        } else {
            for (int i = 0; i < labels.length; i++) {
                labels[i] = points.get(i).xtext;
            }
        }
        return labels;
    }

    /**
     * In cases where we want to space the points separately, we need to find the smallest distance between them.
     */
    public static double smallestDistanceBetweenTwoPoints(ArrayList<Point> points, boolean useYValues) {
        // With no points the loop never runs and Float.MAX_VALUE is returned.
        double smallest = Float.MAX_VALUE;
        // A single point has no neighbour, so a spacing of 1 is returned.
        if (points.size() == 1) {
            return 1;
        }
        Point[] copiedPoints = new Point[points.size()];
        // Copy the points before sorting so the given list keeps its order.
        copiedPoints = points.toArray(copiedPoints);
        // Sorting by the chosen coordinate makes neighbours adjacent, so only consecutive gaps
        // need checking. Example: x values 4, 1, 7 sort to 1, 4, 7, with gaps of 3 and 3, so the
        // result is 3.
        Arrays.sort(copiedPoints, useYValues ? Point.COMPARATOR_BY_Y : Point.COMPARATOR_BY_X);
        for (int i = 0, l = copiedPoints.length; i < l - 1; i++) {
            double dist = useYValues ? copiedPoints[i + 1].y - copiedPoints[i].y :
                    copiedPoints[i + 1].x - copiedPoints[i].x;
            if (dist < smallest) {
                smallest = dist;
            }
        }
        return smallest;
    }

    /**
     * Check if we need to shift whole chart for horizontal axes positioned to top.
     */
    public static void recalculateVerticalOffsets(BarLineChartBase<?> chart) {
        // Recomputes only the top and bottom content offsets from the X axis labels; the current
        // left and right offsets are kept.
        float offsetTop = 0.f;
        float offsetBottom = 0.f;

        XAxis xAxis = chart.getXAxis();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            // getFontMetrics returns the paint's line spacing, and the axis Y offset is added to
            // give the height the labels take.
            float xLabelHeight = chart.getRendererXAxis().getPaintAxisLabels().getFontMetrics(fontMetrics) +
                    chart.getXAxis().getYOffset();

            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                offsetBottom += xLabelHeight;
            } else if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                offsetTop += xLabelHeight;
            } else if (xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                offsetTop += xLabelHeight;
                offsetBottom += xLabelHeight;
            }
        }

        // User extra offsets are added after the label heights.
        offsetTop += chart.getExtraTopOffset();
        offsetBottom += chart.getExtraBottomOffset();
        // getMinOffset is in dp, so it is converted to pixels and then used as a floor on every
        // side.
        float minOffset = Utils.convertDpToPixel(chart.getMinOffset());
        ViewPortHandler viewPortHandler = chart.getViewPortHandler();
        viewPortHandler.restrainViewPort(Math.max(minOffset, viewPortHandler.offsetLeft()),
                Math.max(minOffset, offsetTop),
                Math.max(minOffset, viewPortHandler.offsetRight()),
                Math.max(minOffset, offsetBottom));
    }

    /**
     * Compute how many labels to skip between drawn labels so that at most labelCount labels are shown.
     */
    static int calculateNumberOfLabelsToSkip(int entryCount, int labelCount) {
        // Example: 10 entries with at most 4 labels give a step of 2.5 and ceil(1.5) = 2 skipped
        // labels, so every third entry is drawn (0, 3, 6, 9). 8 entries give a skip of 1.
        // labelCount must be positive when entryCount exceeds it.
        if (entryCount <= labelCount) {
            return 0;
        }

        double step = (double) entryCount / (double) (labelCount);
        // round the amount of labels to skip
        int labelSkipSizeExcess = (int) Math.ceil(step - 1.0);

        return labelSkipSizeExcess;
    }

    /**
     * Draw the horizontal axis labels, limited by the pixel limit per label.
     */
    static void drawHorizontalLabels(float boundingRectWidth, float pixelLimitPerTickMark, int entryCount,
                                     int direction, float[] anchor, float labelRotationAngleDegrees, Canvas c,
                                     MPPointF p, float xOffset, ChartUtils.LabelPainter painter, float yOffset) {
        if (entryCount == 0) {
            return;
        }

        // Allows one label per pixelLimitPerTickMark over 60% of the width, with at least 2.
        // Example: 500 px with a 50 px limit gives floor(6) = 6.
        int labelCountPixelLimit = Math.max(2, (int) Math.floor(boundingRectWidth * 0.6f / pixelLimitPerTickMark));

        // Continuing the example with 20 entries: ceil(20 / 6 - 1) = 3 labels are skipped between
        // drawn ones.
        int labelSkipSizeExcess = calculateNumberOfLabelsToSkip(entryCount, labelCountPixelLimit);
        int labelCount = 0;
        // Ticks are spread over 90% of the width; with 500 px that is 450, and the spacing is
        // max(floor(450 / 6) = 75, 450 / 20 = 22.5) = 75.
        float tickSpacing = boundingRectWidth * 0.9f;
        // Limit the number of text drawn based on the minimum pixel limit per tick mark.
        float distanceBetweenTicks = Math.max((float) Math.floor(tickSpacing / labelCountPixelLimit),
                tickSpacing / entryCount);
        // Iteration starts at index direction. The painter receives the index, a running count of
        // calls, the skip size, the tick distance in the fourth argument and the rotation angle in
        // the sixth.
        for (int i = direction; i < entryCount; i++, labelCount++) {
            painter.drawLabel(i, labelCount, labelSkipSizeExcess, distanceBetweenTicks, anchor,
                    labelRotationAngleDegrees, c, p, xOffset, yOffset);
        }
    }
    
    /**
     * In certain cases, the base value for stacked, range and baseValue in case of no baseValue,
     * will go way off of the y-axis when the y axis range is 0.
     * 
     * Here is where we attempt to tiptoe around the possibility of this case by computing a base value
     * 10% of the range below the min (or above the max for negative values).
     */
    static float getBaseValue(float min, float max) {
        // When both ends are whole numbers, the 10% margin is rounded up so the base stays a whole
        // number.
        boolean isIntRepresentation = isWholeNumber(min) && isWholeNumber(max);
        float base;
        // Example: min 5 and max 27 give 2.2, rounded up to 3, so the base is 2; min -25 and max
        // -5 give a base of -3, and a range that spans zero gives 0.
        float prod = (max - min) * 0.1f;
        if(isIntRepresentation){
            prod = (float) Math.ceil(prod);
        }
        // The margin is not clamped at zero here, so min 1 and max 100 give ceil(9.9) = 10 and a
        // base of -9.
        if (min > 0f) {
            base = min - prod;
        } else if (max < 0f) {
            base = max + prod;
        } else {
            base = 0f;
        }
        
        return base;
    }

    /**
     * Extend the axis by 10% of its range beyond the data, without crossing zero, so every data point shows a bar.
     */
    static void adjustMinMaxToShowBarForAllDataPoints(YAxis rightAxis) {
        // Reads and writes the axis's public bound fields directly, so it works on bounds that
        // have already been computed for the axis.
        boolean isIntRepresentation = isWholeNumber(rightAxis.mAxisMinimum) && isWholeNumber(rightAxis.mAxisMaximum);
        // Example: min 5 and max 25 with range 20 give a margin of 2, so the minimum becomes 3.
        float prod = rightAxis.mAxisRange * 0.1f;
        if(isIntRepresentation){
            prod = (float) Math.ceil(prod);
        }
        // Positive data lowers the minimum, and a minimum smaller than the margin is clamped to 0.
        // Example: min 1, max 25 gives a margin of ceil(2.4) = 3, so the minimum becomes 0.
        if (rightAxis.mAxisMinimum > 0f) {
            if (rightAxis.mAxisMinimum < prod) {
                rightAxis.mAxisMinimum = 0;
            } else {
                rightAxis.mAxisMinimum -= prod;
            }
        } else if (rightAxis.mAxisMaximum < 0f) {
            if (rightAxis.mAxisMaximum > -prod) {
                rightAxis.mAxisMaximum = 0;
            } else {
                rightAxis.mAxisMaximum += prod;
            }
        }
    }

    /**
     * Treats a float as whole when its distance to the nearest integer from Math.rint is below a
     * tiny threshold, so in practice only exact integers pass.
     */
    private static boolean isWholeNumber(float n) {
        return Math.abs(n - Math.rint(n)) < 1.401298464324817e-44;
    }
}
