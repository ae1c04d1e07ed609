/*
 * Turns dashboard chart series into MPAndroidChart bar data. The stacked path groups the points of
 * every series by bar position into parallel lists of segment values and PointExtraData, then
 * builds one BarDataSet. The plain paths build one data set per series through fillData or
 * fillDataForHorizontalBarChart and finish in inflateImpl. Both paths install value formatters
 * that read label text from the PointExtraData attached to each entry, and setFormatter builds the
 * axis formatters from the first series. For plain charts, calculateBaseValue may lift the bar
 * origin off zero, and each bar value is shifted down by that base before it is stored.
 */
package com.cytefen.android.dashboards.view.chart;

import android.text.TextUtils;

import androidx.annotation.ColorInt;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.cytefen.android.apiclientprovider.dto.dashboard.LabelType;
import com.cytefen.android.model.widgets.ChartWidget;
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
import gnu.trove.procedure.TFloatObjectProcedure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class BarChartInflater {

    /**
     * Builds one stacked data set in which each distinct bar position becomes one BarEntry, whose
     * segments are the values added at that position in series order. In horizontal mode the value
     * axis carries the X coordinate of the points, so position and value trade places.
     */
    public static void inflateStacked(BarChart chart, List<Series> seriesList, boolean isHorizontal, ChartWidget widget, String defaultTitle, @ColorInt int axisTextColor) {
        // Maps a bar position to the segment values stacked there. A series with two points at the
        // same position adds two segments.
        TFloatObjectMap<TFloatArrayList> labelsMap = new TFloatObjectHashMap<>();
        // Runs parallel to labelsMap: entry k of each list describes segment k, and the value
        // formatter relies on that to map a segment back to its text.
        TFloatObjectMap<ArrayList<PointExtraData>> extraDataForBarsMap = new TFloatObjectHashMap<>();
        int seriesSize = seriesList.size();

        final int[] colors = new int[seriesSize];
        final String[] labels = new String[seriesSize];

        for (int i = 0; i < seriesSize; i++) {
            Series series = seriesList.get(i);
            // An empty or null title falls back to defaultTitle, so every stack slot has a legend
            // label.
            labels[i] = TextUtils.isEmpty(series.getTitle()) ? defaultTitle : series.getTitle();
            colors[i] = series.getColor();

            ArrayList<Point> points = series.getPoints();

            if (isHorizontal) {
                int pointSize = points.size();
                for (int j = 0; j < pointSize; j++) {
                    Point point = points.get(j);
                    // The position is the Y of the point at the mirrored index pointSize-1-j, and
                    // the segment value is the X of this point; with three points, j=0 pairs the X
                    // of point 0 with the Y of point 2. The Y flags and text go into the X slots
                    // and the X ones into the Y slots, so PointExtraData.getY() holds the text for
                    // the bar value.
                    addLabel(labelsMap, extraDataForBarsMap, series, points.get((pointSize - 1) - j).getY(),
                            point.getX(),
                            point.getYValueNotGiven(), point.getYtext(),
                            point.getXValueNotGiven(), point.getXtext());
                }
            } else {
                for (Point point : points) {
                    addLabel(labelsMap, extraDataForBarsMap, series, point.getX(), point.getY(),
                            point.getXValueNotGiven(), point.getXtext(),
                            point.getYValueNotGiven(), point.getYtext());
                }
            }
        }

        final List<BarEntry> barEntries = new ArrayList<>(labelsMap.size());
        // The hash map iterates in no fixed order, so the entries are sorted by X afterwards.
        labelsMap.forEachEntry(new TFloatObjectProcedure<TFloatArrayList>() {
            @Override
            public boolean execute(float x, TFloatArrayList yValuesList) {
                // The entry's data object is the extra-data list, which keeps an index-for-index
                // match with getYVals().
                barEntries.add(new BarEntry(x, yValuesList.toArray(), extraDataForBarsMap.get(x)));
                return true;
            }
        });

        // MPAndroidChart finds entries by binary search on X, so the data set needs them in
        // ascending X order.
        Collections.sort(barEntries, new EntryXComparator());
        BarDataSet dataSet = new BarDataSet(barEntries, "");

        // Only the first series decides whether values are drawn and how the axes are formatted.
        // With no series, no axis formatter is set.
        if (!seriesList.isEmpty()) {
            Series series = seriesList.get(0);
            dataSet.setDrawValues(series.getDataLabels() == LabelType.Y);
            setFormatter(chart, widget, isHorizontal, series);
        }

        // Colours and stack labels are applied by segment index, so slot i takes the colour and
        // label of series i.
        dataSet.setColors(colors);
        dataSet.setStackLabels(labels);
        dataSet.setValueTextColor(axisTextColor);

        BarData barData = new BarData(dataSet);
        chart.setData(barData);

        barData.setDrawValues(false);
        barData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getBarLabel(BarEntry barEntry) {
                // For a stacked entry, getY() is the total of the stack. Text comes back only when
                // that total equals exactly one segment, as in a bar with a single segment.
                return getFormattedValue(barEntry.getY(), barEntry);
            }

            @Override
            public String getBarStackedLabel(float value, BarEntry barEntry) {
                return getFormattedValue(value, barEntry);
            }

            // Finds which segment a drawn value belongs to by looking for an equal value in the
            // stack. For stack {3, 5, 3}, the value 3 matches twice, so it is ambiguous and gets
            // no label. The value 5 matches at index 1 and returns the text of extra data 1. A
            // value that matches no segment also gets no label.
            private String getFormattedValue(float value, BarEntry barEntry) {
                float[] yVals = barEntry.getYVals();
                int calculatedIndex = -1;
                int cnt = 0;

                for (int i = 0; i < yVals.length; i++) {
                    if (yVals[i] == value) {
                        cnt++;
                        if (calculatedIndex == -1) {
                            calculatedIndex = i;
                        }
                    }
                }
                if (cnt > 1 || calculatedIndex == -1) {
                    return "";
                }

                Object data = barEntry.getData();
                if (data instanceof ArrayList) {
                    // The index is in range because addLabel fills the data list in lockstep with
                    // the y values.
                    Object object = ((ArrayList) data).get(calculatedIndex);
                    if (object instanceof PointExtraData) {
                        PointExtraData extraData = (PointExtraData) object;
                        //we need to track if label is not set for point, so to not show it.
                        return extraData.isYValueNotGiven() ? "" : extraData.getY();
                    }
                }

                return "";
            }
        });
    }

    /**
     * Appends one segment at bar position x and creates both lists the first time that position is
     * seen. The value and its PointExtraData are always added together, so both lists for a
     * position keep the same length and order.
     */
    public static void addLabel(TFloatObjectMap<TFloatArrayList> labels, TFloatObjectMap<ArrayList<PointExtraData>> extraDataForBarsMap, Series series,
                                float x, float y, boolean isXEmpty, String xLabel, boolean isYEmpty, String yLabel) {
        TFloatArrayList l = labels.get(x);
        if (l == null) {
            l = new TFloatArrayList();
            labels.put(x, l);
        }
        l.add(y);

        ArrayList<PointExtraData> extraData = extraDataForBarsMap.get(x);
        if (extraData == null) {
            extraData = new ArrayList<>();
            extraDataForBarsMap.put(x, extraData);
        }
        extraData.add(new PointExtraData(series.getTitle(), isXEmpty, xLabel, isYEmpty, yLabel));
    }

    /**
     * Picks the value that bars grow from. When the axis must include zero, it is 0. Otherwise the
     * min and max on the value axis are scanned: Y for vertical charts, X for horizontal ones.
     * With min 100 and max 104, |4/100| = 0.04 < 0.05, so ChartUtils.getBaseValue(100, 104) is
     * used. With max 110 the ratio is 0.1 and the result stays 0.
     */
    public static float calculateBaseValue(boolean verticalDoesIncludeZero, Iterable<Series> seriesList, boolean isHorizontalMode) {
        if (verticalDoesIncludeZero) {
            return 0;
        }

        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Series series : seriesList) {
            List<Point> points = series.getPoints();

            for (int i = points.size() - 1; i >= 0; i--) {
                Point point = points.get(i);

                float curMax = isHorizontalMode ? point.getX() : point.getY();

                if (curMax > max) {
                    max = curMax;
                }

                if (curMax < min) {
                    min = curMax;
                }
            }
        }

        // no data is graphed, the smallest value is zero or all data points graph to the same point so set baseValue to zero
        if (min == Float.MAX_VALUE || min == 0f || min == max) {
            // The min == 0 test also keeps the ratio below from dividing by zero.
            return 0;
        }

        // if the biggest data point is less than 5% bigger than the smallest one then use ChartUtils.getBaseValue().
        if (Math.abs((max - min) / min) < 0.05f) {
            // Because of the absolute value, negative data qualifies too: min -100 and max -98
            // give 0.02.
            return ChartUtils.getBaseValue(min, max);
        }
        return 0;
    }

    /**
     * Vertical path. The base comes from the Y values, each bar is stored as Y minus that base,
     * and the chart is given the same base so that the data and its offset agree.
     */
    public static void inflate(BarChartImpl chart, List<Series> seriesList, ChartWidget widget, String defaultTitle, @ColorInt int axisTextColor) {
        float baseValue = calculateBaseValue(widget.getVerticalAxis().getDoesIncludeZero(), seriesList, false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>(seriesList.size());

        fillData(seriesList, defaultTitle, baseValue, dataSets, axisTextColor);
        inflateImpl(chart, seriesList, widget, false, dataSets);
        chart.setBaseValue(baseValue);
    }

    /**
     * Horizontal path. The base comes from the X values, because X is the value axis here.
     */
    public static void inflate(HorizontalBarChartImpl chart, List<Series> seriesList, ChartWidget widget, String defaultTitle, @ColorInt int axisTextColor) {
        float baseValue = calculateBaseValue(widget.getHorizontalAxis().getDoesIncludeZero(), seriesList, true);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>(seriesList.size());

        fillDataForHorizontalBarChart(seriesList, defaultTitle, baseValue, dataSets, axisTextColor);
        inflateImpl(chart, seriesList, widget, true, dataSets);
        chart.setBaseValue(baseValue);
    }

    /**
     * Sets up axis formatting and value labels for the plain paths, always taking category labels
     * from the first series. With several series the labels are centred on the bar groups. With
     * one series the axis is forced to one label per point plus one, and vertical bars are sized
     * from the spacing between points.
     */
    public static void inflateImpl(BarChart chart, List<Series> seriesList, ChartWidget widget, boolean isHorizontalMode, List<IBarDataSet> dataSets) {
        Series series = null;
        if (!seriesList.isEmpty()) {
            series = seriesList.get(0);
        }

        BarData barData = new BarData(dataSets);
        AxisBase xAxis = chart.getXAxis();

        // When the list is empty, series is null and setFormatter changes nothing.
        setFormatter(chart, widget, isHorizontalMode, series);

        if (seriesList.size() > 1) {
            xAxis.setCenterAxisLabels(true);
            Series firstSeries = seriesList.get(0);
            ArrayList<Point> points = firstSeries.getPoints();
            if (isHorizontalMode) {
                xAxis.setValueFormatter(new HorizontalAxisFormat(chart, ChartUtils.extractLabels(points, true)));
            } else {
                xAxis.setValueFormatter(new VerticalAxisFormat(chart, ChartUtils.extractLabels(points, false)));
            }
        } else {
            ArrayList<Point> points;
            String[] labels;
            if (!seriesList.isEmpty()) {
                Series firstSeries = seriesList.get(0);
                points = firstSeries.getPoints();

                if (!isHorizontalMode) {
                    double smallestDistanceBetweenTwoPoints = ChartUtils.smallestDistanceBetweenTwoPoints(points, false);
                    // Bars take two thirds of the tightest gap, so a smallest distance of 3 gives
                    // bars 2 wide and leaves space between neighbours.
                    barData.setBarWidth((float) (smallestDistanceBetweenTwoPoints * 0.66666666666f));
                }

                labels = ChartUtils.extractLabels(points, isHorizontalMode);
            } else {
                labels = new String[]{};
            }

            if (series != null) {
                // ChartCommon.setLabelCount also writes the count straight into the axis when it
                // is below 2 or above 25.
                ChartCommon.setLabelCount(xAxis, series.getPoints().size() + 1, true);
            }

            xAxis.setCenterAxisLabels(true);

            if (isHorizontalMode) {
                xAxis.setValueFormatter(new HorizontalAxisFormat(chart, labels));
            } else {
                xAxis.setValueFormatter(new VerticalAxisFormat(chart, labels));
            }
        }

        chart.setData(barData);

        barData.setValueFormatter(new ValueFormatter() {

            @Override
            public String getBarLabel(BarEntry barEntry) {
                return getFormattedValue(barEntry);
            }

            @Override
            public String getBarStackedLabel(float v, BarEntry barEntry) {
                return getFormattedValue(barEntry);
            }

            // Entries built here carry a single PointExtraData. A list is also accepted: its first
            // element supplies the text, and an empty list gives no label.
            private String getFormattedValue(Entry entry) {
                Object data = entry.getData();
                PointExtraData extraData;
                if (data instanceof ArrayList) {
                    ArrayList dataList = (ArrayList) data;
                    if (dataList.isEmpty()) {
                        return "";
                    }
                    Object object = dataList.get(0);
                    extraData = (PointExtraData) object;
                } else {
                    extraData = (PointExtraData) data;
                }
                //we need to track if label is not set for point, so to not show it.
                return extraData.isYValueNotGiven() ? "" : extraData.getY();
            }
        });
    }

    /**
     * Puts one formatter on both the left and right value axes. It renders ticks through the
     * column type of the value coordinate: the X column and horizontal-axis format in horizontal
     * mode, the Y column and vertical-axis format otherwise. A missing axis leaves the format
     * null, and that null is passed on to formatValue.
     */
    public static void setFormatter(BarChart chart, ChartWidget widget, boolean isHorizontalMode, Series series) {
        if (series != null) {
            String format = null;
            ColumnType columnType;
            if (isHorizontalMode) {
                Axis horizontalAxis = widget.getHorizontalAxis();
                if (horizontalAxis != null) {
                    format = horizontalAxis.getAxisLabelFormat();
                }
                columnType = series.getXColumnType();
            } else {
                Axis verticalAxis = widget.getVerticalAxis();
                if (verticalAxis != null) {
                    format = verticalAxis.getAxisLabelFormat();
                }
                columnType = series.getYColumnType();
            }
            final String axisLabelFormat = format;
            ValueFormatter formatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return getYLabel(value, axisLabelFormat, columnType);
                }
            };
            chart.getAxisLeft().setValueFormatter(formatter);
            chart.getAxisRight().setValueFormatter(formatter);
        }
    }

    /**
     * Makes one data set per series. Each point becomes an entry at its X with height Y minus
     * baseValue; for example, base 95 and Y 100 give a bar 5 tall. PointExtraData keeps the
     * original text, so value labels show the unshifted number.
     */
    public static void fillData(Iterable<Series> seriesList, String defaultTitle, float baseValue, Collection<IBarDataSet> dataSets, @ColorInt int axisTextColor) {
        for (Series series : seriesList) {
            List<Point> points = series.getPoints();
            ArrayList<BarEntry> chartData = new ArrayList<>(points.size());

            for (Point point : points) {
                chartData.add(new BarEntry(point.getX(), point.getY() - baseValue,
                        new PointExtraData(series.getTitle(), point.getXValueNotGiven(), point.getXtext(),
                                point.getYValueNotGiven(), point.getYtext())));
            }

            BarDataSet dataSet = new BarDataSet(chartData, TextUtils.isEmpty(series.getTitle()) ? defaultTitle : series.getTitle());
            dataSet.setColor(series.getColor());
            dataSet.setValueTextColor(axisTextColor);
            dataSet.setDrawValues(series.getDataLabels() == LabelType.Y);

            dataSets.add(dataSet);
        }
    }

    /**
     * Walks each series from its last point to its first. With one series the positions are
     * reversed indices: of three points, point 2 goes to 0, point 1 to 1 and point 0 to 2. With
     * several series, the Y of each point is its position. Bar length is X minus baseValue, and
     * the flags and texts are swapped so that the Y side of PointExtraData describes the bar
     * value.
     */
    public static void fillDataForHorizontalBarChart(Collection<Series> seriesList, String defaultTitle, float baseValue,
                                                     Collection<IBarDataSet> dataSets, @ColorInt int axisTextColor) {
        boolean singleSeries = seriesList.size() == 1;

        for (Series series : seriesList) {
            List<Point> points = series.getPoints();
            ArrayList<BarEntry> chartData = new ArrayList<>(points.size());

            int maxIndex = points.size() - 1;
            for (int i = maxIndex; i >= 0; i--) {
                Point point = points.get(i);
                float index = singleSeries ? maxIndex - i : point.getY();
                chartData.add(new BarEntry(index, point.getX() - baseValue,
                        new PointExtraData(series.getTitle(), point.getYValueNotGiven(), point.getYtext(),
                                point.getXValueNotGiven(), point.getXtext())));
            }

            BarDataSet dataSet = new BarDataSet(chartData, TextUtils.isEmpty(series.getTitle()) ? defaultTitle : series.getTitle());
            dataSet.setColor(series.getColor());
            dataSet.setValueTextColor(axisTextColor);
            dataSet.setDrawValues(series.getDataLabels() == LabelType.Y);

            dataSets.add(dataSet);
        }
    }

    /**
     * Value and DisplayValue are registered with the MultiClose that try-with-resources closes on
     * exit, even when formatValue throws. The text is read inside the block.
     */
    public static String getYLabel(float y, String axisLabelFormat, ColumnType columnType) {
        try (MultiClose multiClose = new MultiClose()) {
            Value value = multiClose.add(new Value());
            DisplayValue displayValue = multiClose.add(new DisplayValue());
            // The float's own decimal value (1.6, not the 1.60000002384186 that widening gives).
            value.setDouble(Double.parseDouble(Float.toString(y)));
            columnType.formatValue(value, axisLabelFormat, displayValue);
            return displayValue.text;
        }
    }
}
