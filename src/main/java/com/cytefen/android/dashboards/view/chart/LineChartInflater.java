/*
 * Turns model series into the chart's LineData: each point becomes an entry carrying a
 * LinePointExtraData with its texts, color and marker settings, each series' entries are sorted by
 * x, and each series becomes a data set named by its title or the default. Only the first series
 * sets the x-axis label count, x labels, and the y-axis formatter. The chart receives the data
 * before the point-label formatter is attached. getYLabel formats a y-axis value the way the first
 * series' column type would display it.
 */
package com.cytefen.android.dashboards.view.chart;

import android.text.TextUtils;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LineChartInflater {

    /**
     * With no series, firstSeries stays null, the axes are left alone and the chart gets an empty
     * LineData.
     */
    public static void inflate(LineChartImpl mChart, Iterable<Series> listSeries, ChartWidget chartWidget, String defaultSeriesTitle, int primaryColor) {
        LineData lineData;
        List<ILineDataSet> dataSets = new ArrayList<>();

        Series firstSeries = null;
        for (Series series : listSeries) {

            if (firstSeries == null) {
                firstSeries = series;
            }

            List<Point> listPoints = series.getPoints();
            List<Entry> values = new ArrayList<>(listPoints.size());
            for (Point point : listPoints) {
                // Color and marker settings are per series, so every point in a series gets the
                // same values.
                final int color = series.getColor();
                final float markerSize = series.getMarkerSize();
                final String markerStyle = series.getMarkerStyle();

                PointExtraData extraData =
                        new LinePointExtraData(series.getTitle(), point.getXtext(), point.getXValueNotGiven(), point.getYtext(), point.getYValueNotGiven(), color, markerSize, markerStyle);

                // The extra data rides on the entry so the point-label formatter can read the
                // point's y text back.
                Entry entry = new Entry(point.getX(), point.getY(), extraData);
                values.add(entry);
            }

            // The library looks up and draws entries assuming they are ordered by x.
            Collections.sort(values, new EntryXComparator());

            String seriesName = defaultSeriesTitle;
            if (!TextUtils.isEmpty(series.getTitle())) {
                seriesName = series.getTitle();
            }
            LineDataSet dataSet = new LineDataSetImpl(values, seriesName);
            dataSet.setColors(series.getColor());
            dataSet.setValueTextColor(primaryColor);

            // Values are drawn only for series whose data labels are set to Y.
            dataSet.setDrawValues(series.getDataLabels() == LabelType.Y);
            dataSets.add(dataSet); // add the data sets
        }

        XAxis xAxis = mChart.getXAxis();
        if (firstSeries != null) {
            // Non-numeric x gets one label per point; numeric x gets one more, so 5 points give 5
            // labels versus 6.
            if (chartWidget.isXAxisNonNumeric()) {
                xAxis.setAvoidFirstLastClipping(true);

                List<Point> points = firstSeries.getPoints();
                ChartCommon.setLabelCount(xAxis, points.size(), true);
                String[] xLabels = ChartUtils.extractLabels(points, false);
                xAxis.setValueFormatter(new VerticalAxisFormat(mChart, xLabels));
            } else {
                xAxis.setAvoidFirstLastClipping(false);

                List<Point> points = firstSeries.getPoints();
                final int labelCount = points.size()+1;
                ChartCommon.setLabelCount(xAxis, labelCount, true);
                String[] xLabels = ChartUtils.extractLabels(points, false);
                xAxis.setValueFormatter(new VerticalAxisFormat(mChart, xLabels));
            }

            Axis verticalAxis = chartWidget.getVerticalAxis();
            // With no vertical axis the format is null, which is passed on to formatValue as is.
            final String format = (verticalAxis != null) ? verticalAxis.getAxisLabelFormat() : null;
            final ColumnType columnType = firstSeries.getYColumnType();

            ValueFormatter valueFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return getYLabel(value, format, columnType);
                }
            };

            // The same formatter instance serves both y axes, so both show identical labels.
            mChart.getAxisLeft().setValueFormatter(valueFormatter);
            mChart.getAxisRight().setValueFormatter(valueFormatter);

        }

        lineData = new LineData(dataSets);
        mChart.setData(lineData);

        // setValueFormatter for Line
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                // The cast holds because every entry created above carries a LinePointExtraData.
                PointExtraData extraData = (PointExtraData) entry.getData();
                return extraData.getY();
            }
        });
    }

    public static String getYLabel(float value, String format, ColumnType columnType) {
        // The try-with-resources closes m on any exit, after displayValue.text has been read.
        try (MultiClose m = new MultiClose()) {
            Value sheetValue = m.add(new Value());
            DisplayValue displayValue = m.add(new DisplayValue());

            // The float axis value's own decimal value (1.6, not the 1.60000002384186 that widening
            // gives), formatted as the column type would display it.
            sheetValue.setDouble(Double.parseDouble(Float.toString(value)));
            // formatValue writes the formatted text into displayValue, using the axis format or
            // null.
            columnType.formatValue(sheetValue, format, displayValue);
            return displayValue.text;
        }
    }
}
