package com.cytefen.android.dashboards.view.chart;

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
import com.cytefen.android.apiclientprovider.dto.dashboard.GridLines;
import com.cytefen.android.apiclientprovider.dto.dashboard.Location;
import com.cytefen.android.cellview.CellDisplayContext;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.view.ChartDelegate;
import com.cytefen.android.dashboards.view.DisplayDataAccessor;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.model.widgets.chart.Axis;
import com.cytefen.android.model.widgets.chart.LegendInfo;
import com.cytefen.android.model.widgets.chart.Point;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.ux.celldraw.CellStyleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static, and the class keeps no state apart from the shared measurement paint.
 */
public final class ChartUtils {

    /** A shared Paint instance used as a text measurement buffer */
    public static final TextPaint PAINT_FOR_MEASUREMENT = new TextPaint();

    /**
     * Returns half the vertical axis label size in pixels, scaled like every other text size here.
     * For example, a mapped size of 20 with artificialTextSize 0.8 gives 16, so the offset is 8.
     * The widget must have a vertical axis, because getVerticalAxis is dereferenced without a
     * check.
     */
    public static float computeTopOffset(ChartWidget widget, CellDisplayContext scale,
                                         float artificialTextSize) {
        float textSize = scale.mapServerFontSize(widget.getVerticalAxis().getAxisLabelStyledText().style.getServerFontSize()) * artificialTextSize;
        return textSize / 2.0f;
    }

    public static void disableNativeTitle(Chart chart) {
        // Disable native chart title. Using our own styled Widget title instead
        Description disable = new Description();
        // An empty text leaves the library's description area blank, and the whole Description
        // object on the chart is replaced rather than edited.
        disable.setText("");
        chart.setDescription(disable);
    }

    /**
     * Returns a new array of the same length and leaves yAxisLabels untouched. In single-line mode
     * with three or more labels, the inner labels are cut to the full maxWidth first. The first
     * and last labels are then cut to a smaller budget that depends on their already-cut
     * neighbour. With fewer labels, or when singleLine is false, every label gets the full
     * maxWidth.
     */
    public static String[] ellipseText(TextPaint paint, Rect reusableRect, String[] yAxisLabels,
                                       float maxWidth, boolean singleLine) {
        String[] labels = new String[yAxisLabels.length];
        // With five labels, length is 4: the loop handles indexes 1 to 3, index 4 is sized against
        // labels[3], and index 0 against labels[1].
        if (singleLine && yAxisLabels.length > 2) {
            final int length = yAxisLabels.length - 1;
            for (int index = 1; index < length; ++index) {
                CharSequence charSequence = TextUtils.ellipsize(yAxisLabels[index], paint, maxWidth,
                                                                TextUtils.TruncateAt.END);
                // The identity check keeps the caller's String when ellipsize handed back the same
                // instance. Otherwise the shortened CharSequence is turned into a String.
                labels[index] = charSequence == yAxisLabels[index] ? yAxisLabels[index] : charSequence.toString();
            }

            // This must run after the loop, because it measures labels[length - 1], which holds
            // the shortened neighbour only once the loop has filled it.
            labels[length] = ellipsize(labels[length - 1], yAxisLabels[length], maxWidth,
                                       paint, reusableRect);
            labels[0] = ellipsize(labels[1], yAxisLabels[0], maxWidth,
                                  paint, reusableRect);
        }
        else {
            for (int index = 0; index < labels.length; ++index) {
                CharSequence charSequence = TextUtils.ellipsize(yAxisLabels[index], paint, maxWidth,
                                                                TextUtils.TruncateAt.END);
                labels[index] = charSequence == yAxisLabels[index] ? yAxisLabels[index] : charSequence.toString();
            }
        }
        return labels;
    }

    /**
     * Shortens original to maxWidth minus half the measured width of modified, so an edge label
     * gives up room for half of its neighbour. reusableRect is overwritten with the bounds of
     * modified, so callers must not rely on its old contents.
     */
    public static String ellipsize(String modified, String original, float maxWidth, TextPaint paint, Rect reusableRect) {
        String fixed;
        {
            paint.getTextBounds(modified, 0, modified.length(), reusableRect);
            // width() is an int, so the halving is integer division. With maxWidth 100 and a
            // neighbour 41 pixels wide, the budget is 100 - 20 = 80.
            float level = maxWidth - reusableRect.width() / 2;
            final CharSequence charSequence = TextUtils.ellipsize(original, paint, level,
                                                                  TextUtils.TruncateAt.END);
            // The identity comparison returns the same String when it already fits, and a new
            // String otherwise.
            fixed = charSequence == original ? original : charSequence.toString();
        }
        return fixed;
    }

    //
    //  Use this to nudge the legend into place horizontally or vertically.
    //  Non-zero offsets on the legend's aligned sides replace the values
    //  in the reusable rect.
    //
    public static void computeLegendOffset(Legend legend,
                                           RectF offsetRect,
                                           RectF reusableRect) {

        // Each side is checked on its own, so a legend aligned LEFT and TOP can take two values.
        // Left is copied only for LEFT, right only for RIGHT, top only for TOP and bottom only for
        // BOTTOM, so a CENTER alignment changes nothing on that axis. A zero in offsetRect means
        // the side is left alone, which makes an offset of exactly 0 impossible to force.
        Legend.LegendHorizontalAlignment horizontalAlignment = legend.getHorizontalAlignment();
        Legend.LegendVerticalAlignment  verticalAlignment = legend.getVerticalAlignment();

        if (horizontalAlignment == Legend.LegendHorizontalAlignment.LEFT &&
            offsetRect.left != 0.0f) {

            reusableRect.left = offsetRect.left;
        }

        if (verticalAlignment == Legend.LegendVerticalAlignment.TOP &&
            offsetRect.top != 0.0f) {

            reusableRect.top = offsetRect.top;
        }

        if (horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT &&
            offsetRect.right != 0.0f) {

            reusableRect.right = offsetRect.right;
        }

        if (verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM &&
            offsetRect.bottom != 0.0f) {

            reusableRect.bottom = offsetRect.bottom;
        }

    }

    // Sets the new offset and returns the value of the old one
    public static float setFaceOffset(Legend legend,
                                      RectF offsetRect) {

        // Only the first aligned side is considered, checked in the order left, top, right, bottom,
        // and it is applied when its offset is non-zero.
        // The returned previous offset is what resetFakeOffset expects. setXOffset and setYOffset
        // take dp, hence the conversion from the pixel rect.
        Legend.LegendHorizontalAlignment horizontalAlignment = legend.getHorizontalAlignment();
        Legend.LegendVerticalAlignment  verticalAlignment = legend.getVerticalAlignment();

        // Stays 0 when no branch applies, and resetFakeOffset then does nothing.
        float returnValue = 0.0f;

        if (horizontalAlignment == Legend.LegendHorizontalAlignment.LEFT &&
            offsetRect.left != 0.0f) {

            // Legend.getXOffset and getYOffset return pixels in the library, so the saved value is
            // in pixels, and resetFakeOffset converts it back to dp before setting it.
            returnValue = legend.getXOffset();
            legend.setXOffset(Utils.convertPixelsToDp(offsetRect.left));
        }
        else if (horizontalAlignment != Legend.LegendHorizontalAlignment.LEFT &&
            verticalAlignment == Legend.LegendVerticalAlignment.TOP &&
            offsetRect.top != 0.0f) {

            returnValue = legend.getYOffset();
            legend.setYOffset(Utils.convertPixelsToDp(offsetRect.top));
        }
        else if (verticalAlignment != Legend.LegendVerticalAlignment.TOP &&
            horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT &&
            offsetRect.right != 0.0f) {

            returnValue = legend.getXOffset();
            legend.setXOffset(Utils.convertPixelsToDp(offsetRect.right));
        }
        else if (horizontalAlignment != Legend.LegendHorizontalAlignment.LEFT &&
            horizontalAlignment != Legend.LegendHorizontalAlignment.RIGHT &&
            verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM &&
            offsetRect.bottom != 0.0f) {

            returnValue = legend.getYOffset();
            legend.setYOffset(Utils.convertPixelsToDp(offsetRect.bottom));
        }

        return returnValue;
    }

    /**
     * Restores a value that setFaceOffset returned. For any non-zero value, these checks, taken in
     * the order left, top, right, bottom, land on the same x or y offset that setFaceOffset
     * changed. A zero fakeOffset leaves the legend as it is.
     */
    public static void resetFakeOffset(Legend legend,
                                       float fakeOffset) {

        Legend.LegendHorizontalAlignment horizontalAlignment = legend.getHorizontalAlignment();
        Legend.LegendVerticalAlignment  verticalAlignment = legend.getVerticalAlignment();

        if (horizontalAlignment == Legend.LegendHorizontalAlignment.LEFT &&
            fakeOffset != 0.0f) {

            // fakeOffset is a pixel value read from the legend, so it is converted to dp because
            // setXOffset expects dp.
            legend.setXOffset(Utils.convertPixelsToDp(fakeOffset));
        }
        else if (verticalAlignment == Legend.LegendVerticalAlignment.TOP &&
            fakeOffset != 0.0f) {

            legend.setYOffset(Utils.convertPixelsToDp(fakeOffset));
        }
        else if (horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT &&
            fakeOffset != 0.0f) {

            legend.setXOffset(Utils.convertPixelsToDp(fakeOffset));
        }
        else if (verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM &&
            fakeOffset != 0.0f) {

            legend.setYOffset(Utils.convertPixelsToDp(fakeOffset));
        }
    }

    /**
     * Computes the pixel text size as the mapped server font size times artificialTextSize, stores
     * it on the component and returns it. A null styledText changes nothing and returns 0, which
     * callers such as setFormSize in initializeLegend would then receive. Example: a mapped size
     * of 12 with ratio 1.5 returns 18.
     */
    public static <T extends ComponentBase> float setTextSize(Class<T> componentTypeToken,
                                                              T component,
                                                              Widget.StyledText styledText,
                                                              CellDisplayContext context,
                                                              float artificialTextSize) {
        if (styledText == null) {
            return 0.0f;
        }

        float androidTextSize = context.mapServerFontSize(styledText.style.getServerFontSize()) * artificialTextSize;

        // The first attempt writes the pixel value straight into the component's mTextSize field.
        // Only when tryToSetField reports false does the public setter run, and that setter takes
        // dp, hence the conversion.
        if (!ReflectionHelper.tryToSetField(componentTypeToken, component, "mTextSize", androidTextSize)) {
            // The reflection failed.
            // Let's try the "standard" way.
            float xTextDp = Utils.convertPixelsToDp(androidTextSize);
            component.setTextSize(xTextDp);
        }
        // The pixel size is returned whichever path stored it.
        return androidTextSize;
    }

    /**
     * Returns the share of the available width that distance covers, capped at 1. Example:
     * distance 300 over 4 cells with a minimum unit width of 100 gives 0.75, while distance 500
     * gives 1.25, capped to 1. The division is in float, so a zero denominator with a positive
     * distance gives Infinity, which the cap turns into 1.
     */
    public static float getRatio(int distance,
                                 int numberOfCells,
                                 DisplayData data) {
        float ratio = (float)distance / (numberOfCells * DisplayDataAccessor.getWidgetMinColumnUnitWidth(data));
        return ratio > 1.0f ? 1.0f : ratio;
    }

    /**
     * Turns the legend off unless the widget has LegendInfo and at least one series with something
     * to show. It then enables the legend and applies location, typeface, colour, text size and a
     * circular form. Only the first series' type decides which check is used.
     */
    public static void initializeLegend(ChartWidget widget,
                                        Legend legend,
                                        CellDisplayContext context,
                                        float textSizeRatio,
                                        Resources resources,
                                        boolean usePie,
                                        boolean overrideLocation,
                                        ChartDelegate delegate) {
        Assume.notNull(widget);
        LegendInfo legendInfo = widget.getLegend();

        // Without legend settings, the legend is disabled and none of its other properties are
        // touched.
        if (legendInfo == null) {
            legend.setEnabled(false);
            return;
        }

        {
            List<Series> series = widget.getSeries();
            if (!series.isEmpty()) {

                // The type string is matched case-insensitively, so "pie" and "Pie" count as well.
                if ("PIE".equalsIgnoreCase(series.get(0).getSeriesType())) {
                    // For pie charts the legend needs at least one point with a label
                    List<Point> points = series.get(0).getPoints();
                    Iterator<Point> pointsIterator = points.iterator();
                    // The loop breaks on the first point with non-empty x text. If the iterator
                    // runs out first, the legend is disabled and the method returns.
                    while (true) {
                        if (!pointsIterator.hasNext()) {
                            legend.setEnabled(false);
                            return;
                        } else {
                            Point point = pointsIterator.next();
                            if (!TextUtils.isEmpty(point.getXtext())){
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                } else {
                    // Otherwise the legend needs at least one series with a title
                    Iterator<Series> seriesIterator = series.iterator();
                    // The loop breaks on the first series with a non-empty title. If the iterator
                    // runs out first, the legend is disabled and the method returns.
                    while (true) {
                        if (!seriesIterator.hasNext()) {
                            legend.setEnabled(false);
                            return;
                        } else {
                            Series series1 = seriesIterator.next();
                            if (!TextUtils.isEmpty(series1.getTitle())){
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }

            } else {
                // A widget with no series gets no legend at all.
                legend.setEnabled(false);
                return;
            }
        }

        // Set explicitly, because the return paths above call setEnabled(false) on this same
        // Legend, and a chart that is set up again must be able to show it once more.
        legend.setEnabled(true);

        Widget.StyledText styledText = Assume.notNull(legendInfo.getLegendFormat());

        // Location

        setLegendLocation(legend,
                          Assume.notNull(legendInfo.getLocation()),
                          context.shouldUseMobileStyle(),
                          overrideLocation,
                          usePie,
                          delegate);

        // Typeface and color

        legend.setTypeface(FontUtil.getTypeface(resources,
                                                styledText.style.getServerTypeface(),
                                                (styledText.style.getFontStyle())));

        // Typeface and colour are set here even if setLegendLocation has just disabled the legend
        // for Location.NONE, so a later re-enable shows it styled.
        legend.setTextColor(styledText.style.getTextColor());

        // Text

        float androidTextSize = setTextSize(Legend.class, legend, styledText, context, textSizeRatio);

        legend.setWordWrapEnabled(true);
        // setFormSize takes dp, so the pixel text size is converted first, which makes the colour
        // circle as tall as the label text.
        legend.setFormSize(Utils.convertPixelsToDp(androidTextSize));
        legend.setForm(Legend.LegendForm.CIRCLE);
    }

    /**
     * In mobile style, or when overrideLocation is set, the delegate decides placement entirely
     * and the switch below is skipped. Otherwise the widget location maps to a fixed alignment and
     * orientation.
     */
    public static void setLegendLocation(Legend legend,
                                         Location location,
                                         boolean isMobile,
                                         boolean overrideLocation,
                                         boolean usePie,
                                         ChartDelegate delegate) {
        if (isMobile ||
            overrideLocation) {

            delegate.setLegendLocation(legend, location, usePie);
            return;

        }
        // Switching on a null location throws a NullPointerException, so callers must pass a
        // value.
        switch (location) {
            case NONE:
                // The legend is disabled here but keeps its earlier alignment.
                legend.setEnabled(false);
                return;
            case LEFT:
                legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                legend.setOrientation(Legend.LegendOrientation.VERTICAL);
                break;
            case TOP:
                legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                break;
            case RIGHT:
                legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                legend.setOrientation(Legend.LegendOrientation.VERTICAL);
                break;
            case BOTTOM:
                legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                break;
            // Any other location leaves the legend's current alignment and orientation unchanged.
            default:
                break;
        }
    }

    //
    //  Resets the axis minimum and maximum so they are computed from the data again.
    //
    public static void resetAxisBounds(AxisBase leftAxis) {

        // Both calls are needed to clear custom limits on both ends, so the next data calculation
        // sets both again.
        leftAxis.resetAxisMinimum();
        leftAxis.resetAxisMaximum();

    }

    /**
     * Outside mobile style the caller's ratio is returned unchanged. In mobile style it is
     * replaced outright by getRatio from the measured width, so the argument is ignored there.
     */
    public static float recomputeIfNeeded(float textSizeRatioForX,
                                 int measuredWidth,
                                 int numberOfCells,
                                 DisplayData data) {
        if (!data.shouldUseMobileStyle()) {
            return textSizeRatioForX;
        }
        return getRatio(measuredWidth, numberOfCells, data);
    }

    public static void resetMarker(Chart<?> chart) {
        // Passing null clears any highlighted entry and hides the marker. With false as the second
        // argument, the library does not call the chart's selection listener.
        chart.highlightValue(null, false);
    }

    /**
     * Grid lines are drawn from the left and x axes only, and the right axis never draws them. Any
     * style other than NONE, null included, turns the grid on.
     */
    public static void setDrawGridLines(BarLineChartBase<?> chart,
                                        GridLines.LineStyle xStyle,
                                        GridLines.LineStyle yStyle) {
        AxisBase axis;
        axis = chart.getAxisLeft();
        axis.setDrawGridLines(GridLines.LineStyle.NONE != yStyle);
        axis = chart.getAxisRight();
        axis.setDrawGridLines(false);
        axis = chart.getXAxis();
        axis.setDrawGridLines(GridLines.LineStyle.NONE != xStyle);
    }

    //  Truncates legend labels when the legend is placed at the side of the chart.
    public static void truncateLegendIfNeeded(Chart<?> chart,
                                              Widget.StyledText styledText,
                                              CellDisplayContext scale,
                                              float textSizeRatio) {
        // The width budget comes from textSizeRatio alone, for example 400 × 0.3 = 120 pixels.
        float maxWidth = textSizeRatio * .3f;

        Legend.LegendVerticalAlignment alignment = chart.getLegend().getVerticalAlignment();
        // Only legends with a CENTER vertical alignment, meaning side legends, get their labels
        // shortened.
        if (alignment == Legend.LegendVerticalAlignment.TOP ||
            alignment == Legend.LegendVerticalAlignment.BOTTOM) {
            // Top and bottom legends are left as they are.
            return;
        } else {
            // Truncating the labels if necessary
            Paint renderLabelPaint = PAINT_FOR_MEASUREMENT;
            // Copying the renderer's label paint first makes measurement use its typeface and
            // other attributes. Only the size is then replaced, with the mapped server size and
            // without textSizeRatio.
            renderLabelPaint.set(chart.getLegendRenderer().getLabelPaint());
            renderLabelPaint.setTextSize(scale.mapServerFontSize(styledText.style.getServerFontSize()));
            for (LegendEntry legendEntry : chart.getLegend().getEntries()) {
                // Entries are changed in place, so the shortened labels persist on the Legend
                // until its entries are rebuilt.
                CharSequence charSequence = TextUtils.ellipsize(legendEntry.label, PAINT_FOR_MEASUREMENT,
                        maxWidth, TextUtils.TruncateAt.END);

                if (charSequence != legendEntry.label) {
                    legendEntry.label = charSequence.toString();
                }
            }
        }
    }

    /**
     * Styles the renderers' label paints directly with typeface and colour, but not size. A
     * vertical axis affects only the renderer for the side it is on, LEFT or RIGHT. A horizontal
     * axis is applied only when it sits at TOP or BOTTOM. Other locations and null axes leave the
     * paints untouched.
     */
    public static void initializeAxisPaint(BarLineChartBase base,
                                           Resources resources,
                                           ChartWidget widget) {
        Axis axisY = widget.getVerticalAxis();
        if (axisY != null) {
            if (axisY.getLocation() == Location.LEFT) {
                initializePaint(
                        resources,
                        axisY.getAxisLabelStyledText(),
                        base.getRendererLeftYAxis().getPaintAxisLabels()
                );
            } else if (axisY.getLocation() == Location.RIGHT) {
                initializePaint(
                        resources,
                        axisY.getAxisLabelStyledText(),
                        base.getRendererRightYAxis().getPaintAxisLabels()
                );
            }
        }

        Axis axisX = widget.getHorizontalAxis();
        if (axisX != null &&
                (axisX.getLocation() == Location.TOP ||
                axisX.getLocation() == Location.BOTTOM)) {

            initializePaint(
                    resources,
                    axisX.getAxisLabelStyledText(),
                    base.getRendererXAxis().getPaintAxisLabels()
            );
        }
    }

    public static void initializePaint(Resources resources,
                                       Widget.StyledText text,
                                       Paint goal) {
        // Null styled text leaves the paint unchanged. Text size is never set here.
        if (text == null) {
            return;
        }
        goal.setTypeface(FontUtil.getTypeface(resources,
                                              text.style.getServerTypeface(),
                                              (text.style.getFontStyle())));

        goal.setColor(text.style.getTextColor());
    }

    /**
     * For rotated (swapped) charts, the widget's vertical axis model drives the chart's x axis and
     * the horizontal model drives the y axes, each rotated counter-clockwise. Without rotation,
     * each model goes straight to its matching method. In the swapped branch both axes are
     * dereferenced, so they must be non-null there.
     */
    public static void initializeAxisLabels(BarLineChartBase<?> chart,
                                            float textSizeRatio,
                                            ChartWidget widget,
                                            DisplayData displayData,
                                            Resources resources,
                                            boolean isSwapped) {

        Axis axisY = widget.getVerticalAxis();
        Axis axisX = widget.getHorizontalAxis();

        if (isSwapped) {

            Location yLocation;

            // Geometric visual rotation -- Rotating things counter-clockwise

            yLocation = axisY.getLocation();
            // A vertical axis with no location hides the x axis labels. Any location other than
            // LEFT or RIGHT calls nothing, and the x axis keeps its earlier settings.
            if (yLocation == null) {
                initializeHorizontalAxisLabels(chart, textSizeRatio, displayData, resources, null);
            } else if (yLocation == Location.LEFT) {
                // LEFT turns into BOTTOM and RIGHT into TOP, through axisY.copy with the rotated
                // location.
                initializeHorizontalAxisLabels(chart, textSizeRatio, displayData, resources, axisY.copy(Location.BOTTOM));
            } else if (yLocation == Location.RIGHT) {
                initializeHorizontalAxisLabels(chart, textSizeRatio, displayData, resources, axisY.copy(Location.TOP));
            }

            Location xLocation = axisX.getLocation();
            // A null location hides the y axis labels. TOP maps to LEFT and BOTTOM maps to RIGHT,
            // and other locations call nothing.
            if (xLocation == null) {
                initializeVerticalAxisLabels(chart, textSizeRatio, displayData, resources, null);
            } else if (xLocation == Location.TOP) {
                initializeVerticalAxisLabels(chart, textSizeRatio, displayData, resources, axisX.copy(Location.LEFT));
            } else if (xLocation == Location.BOTTOM) {
                initializeVerticalAxisLabels(chart, textSizeRatio, displayData, resources, axisX.copy(Location.RIGHT));
            }

        } else {
            initializeVerticalAxisLabels(chart, textSizeRatio, displayData, resources, axisY);
            initializeHorizontalAxisLabels(chart, textSizeRatio, displayData, resources, axisX);
        }
    }

    /**
     * Shows labels on at most one y axis, the one that matches the axis location, and styles it. A
     * null axis, a location other than LEFT or RIGHT, or the hide flag turns labels off on both
     * sides. In mobile style, the styled text is first replaced through Widget.overrideStyledText.
     */
    public static void initializeVerticalAxisLabels(BarLineChartBase<?> chart,
                                                    float textSizeRatio,
                                                    CellDisplayContext display,
                                                    Resources resources,
                                                    Axis axis) {
        if (axis != null) {

            Widget.StyledText styledText = axis.getAxisLabelStyledText();
            if (display.shouldUseMobileStyle()) {
                styledText = Widget.overrideStyledText(new CellStyleManager(), styledText);
            }

            // styledText is dereferenced here, so the axis must carry label styling.
            CellStyleManager.Style style = styledText.style;

            if (axis.getLocation() == Location.LEFT) {
                if (axis.getShouldHideLabels()) {
                    chart.getAxisLeft().setDrawLabels(false);
                    chart.getAxisRight().setDrawLabels(false);
                    // Returning here also skips the custom-limit step below.
                    return;
                }

                // The returned pixel size is not needed here, because setTextSize has already
                // stored it on the left axis.
                ChartUtils.setTextSize(YAxis.class, chart.getAxisLeft(), styledText, display, textSizeRatio);
                chart.getAxisLeft().setDrawLabels(true);
                chart.getAxisRight().setDrawLabels(false);
                chart.getAxisLeft().setTextColor(style.getTextColor());

                Typeface font = FontUtil.getTypeface(resources,
                                                     style.getServerTypeface(),
                                                     (style.getFontStyle()));
                chart.getAxisLeft().setTypeface(font);
            } else if (axis.getLocation() == Location.RIGHT) {
                if (axis.getShouldHideLabels()) {
                    chart.getAxisLeft().setDrawLabels(false);
                    chart.getAxisRight().setDrawLabels(false);
                    return;
                }

                ChartUtils.setTextSize(YAxis.class, chart.getAxisRight(), styledText, display, textSizeRatio);
                chart.getAxisLeft().setDrawLabels(false);
                chart.getAxisRight().setDrawLabels(true);
                chart.getAxisRight().setTextColor(style.getTextColor());

                Typeface font = FontUtil.getTypeface(resources,
                                                     style.getServerTypeface(),
                                                     (style.getFontStyle()));
                chart.getAxisRight().setTypeface(font);
            } else {
                chart.getAxisLeft().setDrawLabels(false);
                chart.getAxisRight().setDrawLabels(false);
            }

            //  Custom axis limits
            if (axis.getHasCustomLimits()) {
                // Any location other than LEFT, including ones that hid the labels above, sends
                // the limits to the right axis.
                if (axis.getLocation() == Location.LEFT) {
                    setAxis(chart.getAxisLeft(), axis.getMin(), axis.getMax());
                } else {
                    setAxis(chart.getAxisRight(), axis.getMin(), axis.getMax());
                }
            }

        } else {
            chart.getAxisLeft().setDrawLabels(false);
            chart.getAxisRight().setDrawLabels(false);
        }
    }

    /**
     * Places, styles and shows the x axis labels at TOP or BOTTOM according to the axis location.
     * A null axis, any other location or the hide flag turns the x axis labels off. Mobile style
     * overrides the styled text just as for the vertical axis.
     */
    public static void initializeHorizontalAxisLabels(BarLineChartBase<?> chart,
                                                      float textSizeRatio,
                                                      CellDisplayContext display,
                                                      Resources resources,
                                                      Axis axis) {
        if (axis != null) {

            Widget.StyledText styledText = axis.getAxisLabelStyledText();
            if (display.shouldUseMobileStyle()) {
                styledText = Widget.overrideStyledText(new CellStyleManager(), styledText);
            }

            CellStyleManager.Style style = styledText.style;

            //  Set X axis
            if (axis.getLocation() == Location.TOP) {
                // The early return also skips the custom-limit step below.
                if (axis.getShouldHideLabels()) {
                    chart.getXAxis().setDrawLabels(false);
                    return;
                }
                ChartUtils.setTextSize(XAxis.class, chart.getXAxis(), styledText, display, textSizeRatio);
                // The position must match the location so that recalculateVerticalOffsets later
                // reserves space on the correct edge.
                chart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);

                chart.getXAxis().setDrawLabels(true);
                chart.getXAxis().setTextColor(style.getTextColor());

                Typeface font = FontUtil.getTypeface(resources,
                                                     style.getServerTypeface(),
                                                     (style.getFontStyle()));
                chart.getXAxis().setTypeface(font);

            } else if (axis.getLocation() == Location.BOTTOM) {
                if (axis.getShouldHideLabels()) {
                    chart.getXAxis().setDrawLabels(false);
                    return;
                }

                ChartUtils.setTextSize(XAxis.class, chart.getXAxis(), styledText, display, textSizeRatio);
                chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                chart.getXAxis().setDrawLabels(true);
                chart.getXAxis().setTextColor(style.getTextColor());

                Typeface font = FontUtil.getTypeface(resources,
                                                     style.getServerTypeface(),
                                                     (style.getFontStyle()));
                chart.getXAxis().setTypeface(font);
            } else {
                chart.getXAxis().setDrawLabels(false);
            }

            // Limits are passed to setAxis even when the labels were turned off because of an
            // unknown location.
            if (axis.getHasCustomLimits()) {
                setAxis(chart.getXAxis(), axis.getMin(), axis.getMax());
            }
        } else {
            chart.getXAxis().setDrawLabels(false);
        }
    }

    /**
     * Callback that drawHorizontalLabels calls once per label. zeroIndexedColumn is the label's
     * index, zeroIndexedRow counts calls from 0, and labelSkipGap and
     * xIncrementForNonSkippedLabels let the implementation decide which labels to draw and where
     * to place them.
     */
    public static interface LabelPainter {
        void drawLabel(int zeroIndexedColumn,
                       int zeroIndexedRow,
                       int labelSkipGap,
                       float xIncrementForNonSkippedLabels,
                       float[] values,
                       float textToAxisGutter,
                       Canvas canvas,
                       MPPointF center,
                       float origRotationDegrees,
                       float lowestPointYOfFurthestXLabel);
    }
    /**
     * When flipped is set, y texts are used in reverse order. Points A, B and C give [C.y, B.y,
     * A.y]. Otherwise x texts are taken in order. The result always has the same length as points.
     */
    public static String[] extractLabels(List<Point> points, boolean flipped) {
        int size = points.size();
        String[] labels = new String[size];
        if (flipped) {
            for (int i = 0; i < size; ++i) {
                labels[size - i - 1] = points.get(i).getYtext();
            }
        }
        else {
            for (int i = 0; i < size; ++i) {
                labels[i] = points.get(i).getXtext();
            }
        }
        return labels;
    }
    /**
     * Sorts a copy of the points by the chosen coordinate and returns the smallest gap between
     * neighbours. Points at x = 5, 1 and 3 sort to 1, 3, 5 and give 2. A single point returns 1.
     * An empty list skips the loop and returns Float.MAX_VALUE. Duplicate coordinates give 0.
     */
    public static double smallestDistanceBetweenTwoPoints(ArrayList<Point> pointArrayList, boolean isY) {
        if (pointArrayList.size() == 1) {
            return 1;
        }
        Point[] points = pointArrayList.toArray(new Point[pointArrayList.size()]);
        Arrays.sort(points, isY ? Point.COMPARATOR_BY_Y : Point.COMPARATOR_BY_X);
        int length = points.length;

        // Starting from Float.MAX_VALUE means the first gap always replaces it. Gaps are computed
        // in float and then widened to double.
        double distance = Float.MAX_VALUE;
        for (int i = 0; i < (length - 1); ++i) {
            float endPoint = isY ? points[i+1].getY() : points[i+1].getX();
            float beginPoint = isY ? points[i].getY() : points[i].getX();
            distance = Math.min(distance, endPoint - beginPoint);
        }
        return distance;
    }
    /**
     * Recomputes only the top and bottom viewport offsets from the x axis label height, its y
     * offset and the chart's extra offsets. Left and right keep the handler's current values,
     * raised to the minimum offset if they are below it. The axis position must already be set, as
     * initializeHorizontalAxisLabels does.
     */
    public static void recalculateVerticalOffsets(BarLineChartBase<?> chart) {
        // offsets for x-axis labels at the bottom (xLabelOffset) and top (yLabelOffset)
        float xLabelOffset = 0.f;
        float yLabelOffset = 0.f;

        XAxis xAxis = chart.getXAxis();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            final Paint.FontMetrics metrics = new Paint.FontMetrics();
            // Paint.getFontMetrics returns the font's recommended line spacing, which stands in
            // for the label height, and the axis y offset is added to it.
            final float supplementalOffset = chart.getRendererXAxis().getPaintAxisLabels().getFontMetrics(metrics) + chart.getXAxis().getYOffset();
            final XAxis.XAxisPosition position = xAxis.getPosition();

            if (position == XAxis.XAxisPosition.BOTTOM) {
                xLabelOffset += supplementalOffset;
            } else if (position == XAxis.XAxisPosition.TOP) {
                yLabelOffset += supplementalOffset;
            } else if (position == XAxis.XAxisPosition.BOTH_SIDED) {
                xLabelOffset += supplementalOffset;
                yLabelOffset += supplementalOffset;
            }
        }

        // extra top and bottom offsets
        yLabelOffset += chart.getExtraTopOffset();
        xLabelOffset += chart.getExtraBottomOffset();

        // getMinOffset is in dp, so it is converted to pixels before every side is clamped against
        // it.
        float minOffset = Utils.convertDpToPixel(chart.getMinOffset());
        final ViewPortHandler handler = chart.getViewPortHandler();
        yLabelOffset = Math.max(minOffset, yLabelOffset);
        xLabelOffset = Math.max(minOffset, xLabelOffset);
        handler.restrainViewPort(Math.max(minOffset, handler.offsetLeft()),
                                              yLabelOffset,
                                              Math.max(minOffset, handler.offsetRight()),
                                              xLabelOffset);
    }
    /**
     * Returns how many labels to skip between two drawn ones. With 10 labels and maxLabels 4,
     * ceil(2.5 - 1) = 2, so every third label is drawn at indexes 0, 3, 6 and 9, which is four
     * labels. The division is done in double to keep the fraction.
     */
    public static int calculateNumberOfLabelsToSkip(int numberOfLabels, int maxLabels) {
        if (numberOfLabels <= maxLabels) {
            return 0;
        }

        // Number of labels to skip between drawn labels so that at most about maxLabels are shown
        return (int) Math.ceil((double) numberOfLabels/ maxLabels - 1);
    }
    /**
     * Decides how many labels fit, then calls the painter for each index from initialLabelOffset
     * onward, with count starting at 0. Example: insetWidth 500 and maxWidth 60 give floor(300 /
     * 60) = 5 labels at most. With 12 labels the skip gap is 2, and the increment is max(floor(450
     * / 5), 450 / 12) = 90. No labels means no painter calls.
     */
    public static void drawHorizontalLabels(float insetWidth,
                                            float maxWidth,
                                            int numberOfLabels,
                                            int initialLabelOffset,
                                            float[] values,
                                            float textToAxisGutter,
                                            Canvas canvas,
                                            MPPointF anchor,
                                            float origRotationDegrees,
                                            LabelPainter painter,
                                            float lowestPointYOfFurthestXLabel) {
        if (numberOfLabels == 0) {
            return;
        }
        // At least two labels are always allowed. A maxWidth of 0 makes the float division
        // infinite, which gives a huge maxLabels and no skipping.
        int maxLabels = Math.max(2, (int) Math.floor((0.6f*insetWidth)/maxWidth));
        int labelSkipGap = calculateNumberOfLabelsToSkip(numberOfLabels, maxLabels);
        float totalIncrement = insetWidth * 0.90f;
        // Spacing uses the larger of the per-slot width and an even split of 90% of the width, so
        // a small label count still spreads out.
        float xIncrementForNonSkippedLabels = Math.max((float) Math.floor(totalIncrement / maxLabels),
                                                       totalIncrement / numberOfLabels);

        for (int i = initialLabelOffset, count = 0; i < numberOfLabels; ++i, ++count) {
            painter.drawLabel(i,
                             count,
                             labelSkipGap,
                             xIncrementForNonSkippedLabels,
                             values,
                             textToAxisGutter,
                             canvas,
                             anchor,
                             origRotationDegrees,
                             lowestPointYOfFurthestXLabel);
        }
    }
    /**
     * Picks a base that sits 10% of the range beyond the data, away from zero. Example: 20 to 50,
     * both whole, gives a zone of ceil(3) = 3 and a base of 17, and -50 to -20 gives -17. A range
     * that reaches or crosses zero returns 0. There is no clamp at zero, so 1 to 100 gives 1 - 10
     * = -9.
     */
    public static float getBaseValue(float min, float max) {
        boolean isWholeNum = isWholeNumber(min) && isWholeNumber(max);
        float rangeZone = (max - min) * .1f;
        // Rounding up only for whole-number bounds keeps the base whole when the data is whole.
        rangeZone = isWholeNum ? (float) Math.ceil(rangeZone) : rangeZone;

        float value = 0.0f;
        if (min > 0) {
            value = min - rangeZone;
        }
        else if (max < 0) {
            value = max + rangeZone;
        }

        return value;
    }

    // Widens the axis range so that a bar is drawn for every data point
    public static void adjustMinMaxToShowBarForAllDataPoints(YAxis leftAxis) {
        // Reads and writes the axis's computed mAxisMinimum and mAxisMaximum, so it must run after
        // the library has calculated the axis range. Example: minimum 5 with range 20 gives a zone
        // of 2 and a new minimum of 3. A minimum of 1 is below the zone, so it becomes 0. Negative
        // ranges are treated as the mirror image, and ranges that cross zero are left alone.
        boolean isWholeNum = isWholeNumber(leftAxis.mAxisMinimum) && isWholeNumber(leftAxis.mAxisMaximum);
        float rangeZone = leftAxis.mAxisRange * .1f;
        rangeZone = isWholeNum ? (float) Math.ceil(rangeZone) : rangeZone;

        if (leftAxis.mAxisMinimum > 0) {
            // Clamping to 0 stops a positive range from reaching below zero, which keeps the
            // baseline inside the axis.
            leftAxis.mAxisMinimum = leftAxis.mAxisMinimum < rangeZone ? 0.0f : leftAxis.mAxisMinimum - rangeZone;

        }
        else if (leftAxis.mAxisMaximum < 0) {
            leftAxis.mAxisMaximum = leftAxis.mAxisMaximum > -rangeZone ? 0.0f : leftAxis.mAxisMaximum + rangeZone;
        }
    }

    public static boolean isWholeNumber(float value) {
        // Math.rint gives the nearest integer. The threshold is so small that any visible
        // fractional part fails it, so 3.0 counts as whole and 2.5 does not.
        return Math.abs(value - Math.rint(value)) < 1.401298464324817e-44;
    }

    // Custom axis limits are currently not applied.
    public static void setAxis(AxisBase axis, float min, float max) {
    }

}
