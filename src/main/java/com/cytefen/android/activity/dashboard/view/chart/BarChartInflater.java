/*
 * Fills MPAndroidChart bar charts from widget series in one of two ways. inflateStacked merges
 * every series into a single data set, with one stacked entry per distinct x. The two inflate
 * overloads build one data set per series and, when the values lie close together, shift them by a
 * computed base before inflateImpl sets up the axes and the value labels. Each entry carries
 * PointExtraData with the point's label texts, and the value formatters print that text or
 * nothing. setFormatter routes the value-axis labels through getYLabel, which formats them with
 * the series' sheet column type.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.LabelType;
import com.cytefen.android.model.widgets.chart.Axis;
import com.cytefen.android.model.widgets.chart.Point;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.Value;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.map.TFloatObjectMap;
import gnu.trove.map.hash.TFloatObjectHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("MagicNumber")
public final class BarChartInflater {

    /**
     * The stack order at each x follows the order of seriesList, so colors and labels indexed by
     * series line up with the stack segments. The same x appearing twice in one series adds two
     * segments to that stack.
     */
    public static void inflateStacked(@NonNull final BarChart mpChart, @NonNull final List<Series> seriesList,
            boolean isHorizontal, @NonNull final ChartWidget chartWidget, @NonNull final String defaultTitle) {
        // These two maps are parallel, keyed by x. Index i of the float list and index i of the
        // extra-data list always describe the same stack segment, because addLabel appends to both
        // in one call.
        final TFloatObjectMap<TFloatArrayList> xToYMap = new TFloatObjectHashMap<>();
        final TFloatObjectMap<ArrayList<PointExtraData>> xToYMapExtraData = new TFloatObjectHashMap<>();
        final int seriesCount = seriesList.size();
        final int[] drawingColors = new int[seriesCount];
        final String[] labels = new String[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            final Series series = seriesList.get(i);
            String stackTitle = series.getTitle();
            if (TextUtils.isEmpty(stackTitle)) {
                stackTitle = defaultTitle;
            }
            labels[i] = stackTitle;
            drawingColors[i] = series.getColor();

            final ArrayList<Point> points = series.getPoints();
            // For horizontal charts, the key for point j is the y of the point at size-1-j, while
            // the value and label texts come from point j. The x and y label arguments are
            // swapped, matching the swapped axes.
            if (isHorizontal) {
                final int size = points.size();
                for (int j = 0; j < size; j++) {
                    // reversing points for stack property
                    final Point point = points.get(j);
                    final Point pointSource = points.get(size - 1 - j);
                    addLabel(xToYMap, xToYMapExtraData, series, pointSource.y, point.x,
                            point.yValueNotGiven, point.ytext, point.xValueNotGiven, point.xtext);
                }
            } else {
                for (final Point point : points) {
                    addLabel(xToYMap, xToYMapExtraData, series, point.x, point.y,
                            point.xValueNotGiven, point.xtext, point.yValueNotGiven, point.ytext);
                }
            }
        }

        final List<BarEntry> entriesSourceList = new ArrayList<>(xToYMap.size());
        xToYMap.forEachEntry((xVal, tFl) -> {
            final float[] yArray = tFl.toArray();
            final ArrayList<PointExtraData> yVal = xToYMapExtraData.get(xVal);
            entriesSourceList.add(new BarEntry(xVal, yArray, yVal));
            return true;
        });
        // The hash map iterates in no defined order, so the entries are sorted by x here.
        Collections.sort(entriesSourceList, new EntryXComparator());
        final BarDataSet barDataSet = new BarDataSet(entriesSourceList, "");
        // With no series, no data labels or axis formatter are set, but an empty data set is still
        // attached.
        if (!seriesList.isEmpty()) {
            final Series firstSeries = seriesList.get(0);
            final boolean showDataLabels = firstSeries.getDataLabels() == LabelType.Y;
            barDataSet.setDrawValues(showDataLabels);

            setFormatter(mpChart, chartWidget, isHorizontal, firstSeries);
        }
        barDataSet.setColors(drawingColors);
        barDataSet.setStackLabels(labels);

        final ChartData chartData = new BarData(barDataSet);
        mpChart.setData(chartData);
        chartData.setDrawValues(false);
        // Recovers which stack segment is being drawn by searching for the value in the entry's y
        // array, then prints that segment's y text. For example, with stack [2, 5, 2]: a value of
        // 5 maps to index 1, while a value of 2 matches twice and yields an empty label because
        // the segment is ambiguous.
        chartData.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            if (!(entry instanceof BarEntry)) {
                return "";
            }
            final BarEntry stack = (BarEntry) entry;
            final float[] numbers = stack.getYVals();
            int yIndex = -1;
            for (int i = 0; i < numbers.length; i++) {
                if (numbers[i] == value) {
                    if (yIndex != -1) {
                        return "";
                    }
                    yIndex = i;
                }
            }
            if (yIndex == -1) {
                return "";
            }
            final Object data = entry.getData();
            if (!(data instanceof ArrayList)) {
                return "";
            }
            // This index lookup depends on the extra-data list having the same length and order as
            // the y array, which addLabel guarantees.
            final ArrayList<PointExtraData> chartPoints = (ArrayList<PointExtraData>) data;
            final Object o = chartPoints.get(yIndex);
            if (!(o instanceof PointExtraData)) {
                return "";
            }
            final PointExtraData point = (PointExtraData) o;
            if (point.isYValueNotGiven()) {
                return "";
            }
            return point.getY();
        });
    }

    /**
     * Appends one segment to the stack at xVal, creating both list slots on first use of that x.
     * Float keys must match exactly, so 1.0f and 1.0000001f form separate stacks.
     */
    private static void addLabel(final TFloatObjectMap<TFloatArrayList> xToYMap,
            final TFloatObjectMap<ArrayList<PointExtraData>> xToYMapExtraData,
            final Series series, final float xVal, final float yVal,
            final boolean xLabelNotGiven, final String xLabel,
            final boolean yLabelNotGiven, final String yLabel) {
        TFloatArrayList yVals = xToYMap.get(xVal);
        if (yVals == null) {
            yVals = new TFloatArrayList();
            xToYMap.put(xVal, yVals);
        }
        yVals.add(yVal);
        ArrayList<PointExtraData> yValsExtraData = xToYMapExtraData.get(xVal);
        if (yValsExtraData == null) {
            yValsExtraData = new ArrayList<>();
            xToYMapExtraData.put(xVal, yValsExtraData);
        }
        final PointExtraData point = new PointExtraData(series.getTitle(),
                xLabelNotGiven, xLabel, yLabelNotGiven, yLabel);
        yValsExtraData.add(point);
    }

    /**
     * Returns 0 when zero must be shown (isMinValueNeeded), when there are no points, when the
     * minimum is 0 or when all values are equal. Otherwise it returns a shifted base only if the
     * spread relative to the minimum is under 5%. For example, min 100 and max 104 give 0.04,
     * which shifts the base; min 100 and max 110 give 0.1, which keeps 0. Horizontal charts
     * measure point.x, because that is the value axis there.
     */
    private static float calculateBaseValue(boolean isMinValueNeeded,
            @NonNull final Iterable<Series> seriesList, boolean isHorizontal) {
        float baseValue = 0.0f;
        if (isMinValueNeeded) {
            return baseValue;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (final Series series : seriesList) {
            final List<Point> points = series.getPoints();

            for (int i = points.size() - 1; i >= 0; i--) {
                final float value;
                final Point point = points.get(i);
                if (isHorizontal) {
                    value = point.x;
                } else {
                    value = point.y;
                }
                if (value > max) {
                    //noinspection SuspiciousNameCombination
                    max = value;
                }
                if (value < min) {
                    //noinspection SuspiciousNameCombination
                    min = value;
                }
            }
        }
        // The absolute value lets negative ranges qualify as well: min -100 and max -98 give |2 /
        // -100| = 0.02.
        if (min != Float.MAX_VALUE && min != 0 && min != max) {
            if (Math.abs((max - min) / min) < 0.05f) {
                // values lie close together: shift the base so that the differences stay visible
                baseValue = ChartUtils.getBaseValue(min, max);
            }
        }
        return baseValue;
    }

    /**
     * The entries store y minus baseValue. The same base is handed to the chart after the data is
     * set, so both use the same offset.
     */
    public static void inflate(@NonNull final BarChartImpl chart, @NonNull final List<Series> seriesList,
            @NonNull final ChartWidget widget, @NonNull final String defaultTitle) {
        // The vertical axis's include-zero flag decides whether the base stays 0.
        final float baseValue = calculateBaseValue(widget.getVerticalAxis().isIncludeZero(),
                seriesList, false);
        final ArrayList<IBarDataSet> dataSets = new ArrayList<>(seriesList.size());
        fillData(seriesList, defaultTitle, baseValue, dataSets);
        inflateImpl(chart, seriesList, widget, false, dataSets);
        chart.setBaseValue(baseValue);
    }

    public static void inflate(@NonNull final HorizontalBarChartImpl chart,
            @NonNull final List<Series> seriesList,
            @NonNull final ChartWidget widget, @NonNull final String defaultTitle) {
        // The horizontal axis is consulted here, because the bars' values run along it.
        final float baseValue = calculateBaseValue(widget.getHorizontalAxis().isIncludeZero(),
                seriesList, true);
        final ArrayList<IBarDataSet> dataSets = new ArrayList<>(seriesList.size());
        fillDataForHorizontalBarChart(seriesList, defaultTitle, baseValue, dataSets);
        inflateImpl(chart, seriesList, widget, true, dataSets);
        chart.setBaseValue(baseValue);
    }

    /**
     * The first series supplies the value-axis formatting and the category labels for the whole
     * chart.
     */
    private static void inflateImpl(final BarChart chart, @NonNull final List<Series> seriesList,
            @NonNull final ChartWidget widget, final boolean isHorizontalBarChart, final List<IBarDataSet> dataSets) {
        Series series = null;
        if (!seriesList.isEmpty()) {
            series = seriesList.get(0);
        }
        final BarData barData = new BarData(dataSets);
        final AxisBase xAxis = chart.getXAxis();

        setFormatter(chart, widget, isHorizontalBarChart, series);

        // With several series, labels are centered and taken from the first series only, so the
        // other series are assumed to share its categories.
        if (seriesList.size() > 1) {
            xAxis.setCenterAxisLabels(true);
            final ArrayList<Point> points = seriesList.get(0).getPoints();
            if (isHorizontalBarChart) {
                xAxis.setValueFormatter(new HorizontalAxisFormat(chart, ChartUtils.extractLabels(points, true)));
            } else {
                xAxis.setValueFormatter(new VerticalAxisFormat(chart, ChartUtils.extractLabels(points, false)));
            }
        } else {
            String[] labels = new String[0];
            if (!seriesList.isEmpty()) {
                final ArrayList<Point> points = seriesList.get(0).getPoints();
                if (!isHorizontalBarChart) {
                    // For a single vertical series, the bar width is about two thirds of the value
                    // returned by ChartUtils.smallestDistanceBetweenTwoPoints; a result of 3 gives
                    // bars about 2 wide.
                    final double barWidth = ChartUtils.smallestDistanceBetweenTwoPoints(points, false);
                    //noinspection MagicNumber
                    barData.setBarWidth((float) (barWidth * 0.6666666865348816));
                }
                labels = ChartUtils.extractLabels(points, isHorizontalBarChart);
            }
            if (series != null) {
                final int count = series.getPoints().size();
                //noinspection MagicNumber
                ChartCommon.setLabelCount(xAxis, count + 1, true);
            }
            xAxis.setCenterAxisLabels(true);
            if (isHorizontalBarChart) {
                xAxis.setValueFormatter(new HorizontalAxisFormat(chart, labels));
            } else {
                xAxis.setValueFormatter(new VerticalAxisFormat(chart, labels));
            }
        }
        chart.setData(barData);
        // Every entry must carry a PointExtraData, as fillData and fillDataForHorizontalBarChart
        // provide. A missing or other kind of data object would fail the cast or throw on null.
        barData.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            final PointExtraData extraData = (PointExtraData) entry.getData();
            if (extraData.isYValueNotGiven()) {
                return "";
            }
            return extraData.getY();
        });
    }

    /**
     * A null series leaves the existing axis formatters in place. Horizontal charts take the
     * horizontal axis format and the X column type, because that axis holds the values. A missing
     * axis passes a null format on to the column type. The left and right axes share one
     * formatter.
     */
    private static void setFormatter(BarChart chart, @NonNull ChartWidget widget, boolean isHorizontalBarChart,
            Series series) {
        if (series == null) {
            return;
        }
        final String format;
        final ColumnType type;
        if (isHorizontalBarChart) {
            final Axis horizontalAxis = widget.getHorizontalAxis();
            if (horizontalAxis != null) {
                format = horizontalAxis.getAxisLabelFormat();
            } else {
                format = null;
            }
            type = series.getXColumnType();
        } else {
            final Axis verticalAxis = widget.getVerticalAxis();
            if (verticalAxis != null) {
                format = verticalAxis.getAxisLabelFormat();
            } else {
                format = null;
            }
            type = series.getYColumnType();
        }
        chart.getAxisLeft().setValueFormatter((value, axis) -> getYLabel(value, format, type));
        chart.getAxisRight().setValueFormatter((value, axis) -> getYLabel(value, format, type));
    }

    /**
     * Each series becomes its own data set. Values are shifted down by baseValue. The legend label
     * falls back to defaultTitle, while PointExtraData keeps the raw series title. Values are
     * drawn only when the series' label type is Y.
     */
    private static void fillData(@NonNull final Iterable<Series> seriesList,
            @NonNull final String defaultTitle, float baseValue, @NonNull final Collection<IBarDataSet> bars) {
        for (final Series series : seriesList) {
            final List<Point> points = series.getPoints();
            final ArrayList<BarEntry> entries = new ArrayList<>(points.size());
            for (final Point point : points) {
                final BarEntry entry = new BarEntry(point.x,
                        point.y - baseValue,
                        new PointExtraData(series.getTitle(), point.xValueNotGiven, point.xtext, point.yValueNotGiven,
                                point.ytext));
                entries.add(entry);
            }
            String seriesTitle = series.getTitle();
            if (TextUtils.isEmpty(series.getTitle())) {
                seriesTitle = defaultTitle;
            }
            final BarDataSet barDataSet = new BarDataSet(entries, seriesTitle);
            barDataSet.setColor(series.getColor());
            barDataSet.setDrawValues(series.getDataLabels() == LabelType.Y);
            bars.add(barDataSet);
        }
    }

    /**
     * Points are read from last to first. With exactly one series, x becomes the reversed index,
     * so for three points i=2→0, i=1→1 and i=0→2. With several series, x is the point's y.
     */
    private static void fillDataForHorizontalBarChart(@NonNull final Collection<Series> seriesList,
            @NonNull final String defaultTitle, float baseValue,
            @NonNull final Collection<IBarDataSet> bars) {
        final boolean workaroundOnlyOneSeries = seriesList.size() == 1;
        for (final Series series : seriesList) {
            final List<Point> points = series.getPoints();
            final int pointsCount = points.size();
            final ArrayList<BarEntry> entries = new ArrayList<>(pointsCount);
            for (int i = pointsCount - 1; i >= 0; --i) {
                final float x;
                final Point point = points.get(i);
                if (workaroundOnlyOneSeries) {
                    x = pointsCount - 1 - i;
                } else {
                    x = point.y;
                }
                // The label fields are passed swapped, so the value formatter's getY shows the
                // point's x text, which matches the bar value point.x.
                final BarEntry entry = new BarEntry(x, point.x - baseValue,
                        new PointExtraData(series.getTitle(), point.yValueNotGiven, point.ytext, point.xValueNotGiven,
                                point.xtext));
                entries.add(entry);
            }
            String seriesTitle = series.getTitle();
            if (TextUtils.isEmpty(series.getTitle())) {
                seriesTitle = defaultTitle;
            }
            final BarDataSet barDataSet = new BarDataSet(entries, seriesTitle);
            barDataSet.setColor(series.getColor());
            barDataSet.setDrawValues(series.getDataLabels() == LabelType.Y);
            bars.add(barDataSet);
        }
    }

    /**
     * The float is widened to double, formatted by the column type into a DisplayValue, and its
     * text is read before MultiClose closes both native helpers at the end of the try block.
     */
    private static String getYLabel(float valueX, String format, ColumnType type) {
        String finalResult;
        try (final MultiClose m = new MultiClose()) {
            Value valueAdapter = new Value();
            m.add(valueAdapter);

            DisplayValue displayValue = new DisplayValue();
            m.add(displayValue);

            valueAdapter.setDouble(valueX);
            type.formatValue(valueAdapter, format, displayValue);
            final String text = displayValue.text;
            finalResult = text;
        }
        return finalResult;
    }
}
