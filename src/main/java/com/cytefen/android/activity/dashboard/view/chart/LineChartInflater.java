/*
 * Turns a collection of series into line chart data, with one data set per series, and configures
 * the chart's axes from the first series. Each point becomes an entry sorted by x and carries a
 * LinePointExtraData with its texts, its missing-value flags and the series' marker settings; the
 * custom renderer and data set read that data later. The x-axis labels and both y-axis formatters
 * come from the first series only. Drawn values show each point's y text instead of the raw float.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.text.TextUtils;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.LabelType;
import com.cytefen.android.model.widgets.chart.Axis;
import com.cytefen.android.model.widgets.chart.Point;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Instances of this class inflate a line chart with chart data.
 */
public final class LineChartInflater {

    /**
     * Adds given series into the given line chart.
     * 
     * @param chart The line chart.
     * @param series The series collection.
     * @param widget The widget.
     * @param defaultSeriesTitle The default series title.
     */
    public static void inflate(LineChartImpl chart, Iterable<Series> series, ChartWidget widget, String defaultSeriesTitle) {
        // Each series adds exactly one data set, in iteration order; the first series is
        // remembered because all axis setup below depends on it alone.
        final List<ILineDataSet> dataSets = new ArrayList<>();
        Series firstSeries = null;

        final Iterator<Series> seriesIterator = series.iterator();

        while (seriesIterator.hasNext()) {
            final Series s = seriesIterator.next();
            if (firstSeries == null) {
                firstSeries = s;
            }

            final ArrayList<Point> points = s.getPoints();
            final List<Entry> values = new ArrayList<>(points.size());

            // The marker color, size and style belong to the series, but they are copied onto
            // every point's extra data because the renderer reads markers per entry rather than
            // per data set.
            for (Point point : points) {
                final int markerColor = s.getColor();
                final float markerSize = s.getMarkerSize();
                final String markerStyle = s.getMarkerStyle();
                final LinePointExtraData data = new LinePointExtraData(s.getTitle(), point.xtext, point.xValueNotGiven, point.ytext, point.yValueNotGiven, markerColor, markerSize,
                        markerStyle);
                // The entry keeps the numeric x and y for placement, while the attached extra data
                // keeps the text forms and the flags that mark a missing x or y.
                values.add(new Entry(point.x, point.y, data));
            }

            // Entries are put in ascending x order because the renderer walks them by index and
            // stops at the first one past the right edge, and the data set's x lookups expect
            // sorted values.
            Collections.sort(values, new EntryXComparator());

            final String label;

            // A null or empty series title falls back to the caller's default, so every data set
            // has a legend label.
            if (TextUtils.isEmpty(s.getTitle())) {
                label = defaultSeriesTitle;
            } else {
                label = s.getTitle();
            }

            final LineDataSet lineDataSet = new LineDataSetImpl(values, label);
            lineDataSet.setColors(s.getColor());
            // Value labels are drawn only when the series asks for Y labels; with any other label
            // type the values are hidden.
            lineDataSet.setDrawValues(s.getDataLabels() == LabelType.Y);
            dataSets.add(lineDataSet);
        }

        final XAxis xAxis = chart.getXAxis();

        // With no series there is no first series, so the axes keep their existing formatters and
        // only the empty data is set.
        if (firstSeries != null) {
            // A non-numeric x axis gets one label per point and no clipping at the ends; a numeric
            // one gets one more label than points, for example 5 points give 6 labels.
            if (widget.isXAxisNonNumeric()) {
                xAxis.setAvoidFirstLastClipping(true);
                final ArrayList<Point> points = firstSeries.getPoints();
                ChartCommon.setLabelCount(xAxis, points.size(), true);
                xAxis.setValueFormatter(new VerticalAxisFormat(chart, ChartUtils.extractLabels(points, false)));
            } else {
                xAxis.setAvoidFirstLastClipping(false);
                final ArrayList<Point> points = firstSeries.getPoints();
                ChartCommon.setLabelCount(xAxis, points.size() + 1, true);
                xAxis.setValueFormatter(new VerticalAxisFormat(chart, ChartUtils.extractLabels(points, false)));
            }

            // The label format is null when the widget has no vertical axis; the y column type of
            // the first series formats every y-axis label.
            final Axis axis = widget.getVerticalAxis();
            final String labelFormat = (axis != null ? axis.getAxisLabelFormat() : null);
            final ColumnType labelType = firstSeries.getYColumnType();

            // The left and right axes share the same formatting, so both show identical labels for
            // the same value.
            chart.getAxisLeft().setValueFormatter((value, base) -> getYLabel(value, labelFormat, labelType));
            chart.getAxisRight().setValueFormatter((value, base) -> getYLabel(value, labelFormat, labelType));
        }

        final LineData data = new LineData(dataSets);
        chart.setData(data);

        // The formatter is applied to the data that has just been set, and it covers every data
        // set in it.
        data.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The cast relies on every entry carrying PointExtraData, which holds for entries
                // built above, and it returns the stored y text rather than formatting the float.
                final PointExtraData pointData = (PointExtraData) entry.getData();
                return pointData.getY();
            }

        });
    }

    /**
     * Widens the float to a double inside a Value, lets the column type write it into a
     * DisplayValue using the optional format, and returns that text. Both objects are registered
     * with MultiClose so they are closed when the try block ends, even after the text has been
     * read.
     */
    private static String getYLabel(float value, String format, ColumnType type) {
        try (MultiClose close = new MultiClose()) {

            final Value v = close.add(new Value());
            final DisplayValue dv = close.add(new DisplayValue());
            v.setDouble(value);
            type.formatValue(v, format, dv);
            return dv.text;
        }
    }

}
