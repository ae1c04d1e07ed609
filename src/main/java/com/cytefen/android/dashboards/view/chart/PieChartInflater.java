/*
 * Builds the single pie data set from all series. Each non-zero point, taken series by series,
 * becomes one slice, coloured by the point's override colour or else by its series colour. Each
 * slice carries a PointExtraData holding its texts and its formatted share of the overall total.
 * The first series' data-label setting decides whether the slices show the y text, the share or
 * nothing.
 */
package com.cytefen.android.dashboards.view.chart;

import android.text.TextUtils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.cytefen.android.apiclientprovider.dto.dashboard.LabelType;
import com.cytefen.android.model.widgets.chart.Point;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.Value;

import gnu.trove.TIntCollection;
import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.List;

public final class PieChartInflater {
    public static void inflate(final PieChartImpl pieChart,
                               final List<Series> series,
                               final String emptyLabel) {

        // The capacity is the series count, only a starting size; the list grows to one entry per
        // non-zero point.
        final ArrayList<PieEntry> entries = new ArrayList<>(series.size());
        final int seriesCount = series.size();

        final TIntCollection colors = new TIntArrayList();

        // The total covers every point in every series, zeros included, and negative values lower
        // it. If the values cancel to 0, the float division below gives an infinite or NaN share
        // rather than throwing.
        float sum = 0;
        for (final Series s : series) {
            for (final Point point : s.getPoints()) {
                sum += point.getY();
            }
        }

        // MultiClose closes the value, the display value and the column type when the block exits,
        // even on an exception.
        try (MultiClose c = new MultiClose()) {
            Value value = c.add(new Value());
            DisplayValue displayValue = c.add(new DisplayValue());
            ColumnType colType = c.add(ColumnType.TextNumber.instance());
            for (int i = 0; i < seriesCount; i++) {
                final Series currentSeries = series.get(i);
                int seriesColor = currentSeries.getColor();
                for (final Point point : currentSeries.getPoints()) {
                    // Zero points get no slice, and no colour either, so colours stay
                    // index-aligned with entries.
                    if (Float.compare(point.getY(), 0) == 0) {
                        continue;
                    }

                    // The share is a fraction of the overall total; for example 25 out of 200
                    // gives 0.125. It is formatted by the text-number column type, and
                    // displayValue.text becomes this slice's percentage text.
                    value.setDouble(point.getY() / sum);
                    colType.formatValue(value, ",,,,,,,,,,,,,,3,", displayValue);

                    PointExtraData customData = new PointExtraData(
                                                        currentSeries.getTitle(),
                                                        point.getXValueNotGiven(),
                                                        point.getXtext(),
                                                        point.getYValueNotGiven(),
                                                        point.getYtext(),
                                                        displayValue.text);

                    entries.add(new PieEntry(
                            point.getY(),
                            TextUtils.isEmpty(point.getXtext()) ? emptyLabel : point.getXtext(),
                            customData));
                    if (point.isColorOverridden()) {
                        colors.add(point.getColor());
                    } else {
                        colors.add(seriesColor);
                    }
                }
            }
        }

        // One label setting applies to the whole chart, taken from the first series; with no
        // series, nothing is shown.
        final LabelType labels = series.isEmpty() ? LabelType.NONE : series.get(0).getDataLabels();
        final PieDataSet ds = new PieDataSet(entries, "");
        ds.setColors(colors.toArray());
        ds.setDrawValues(true);
        // getPieLabel sends every slice label through getFormattedValue, which reads the
        // PointExtraData stored on the entry: the Y setting gives the point's y text, PERCENT
        // gives its share text, and anything else gives an empty string.
        ds.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPieLabel(float value, PieEntry pieEntry) {
                return getFormattedValue(pieEntry);
            }

            public String getFormattedValue(Entry entry) {
                final PointExtraData customData = (PointExtraData) entry.getData();
                switch (labels) {
                    case Y:
                        return customData.getY();
                    case PERCENT:
                        return customData.percentage();
                    case NONE:
                    default:
                        return "";
                }
            }
        });

        final PieData data = new PieData(ds);

        // PieChartImpl.setData then works out each slice's text colour and darkness before handing
        // the data to the library.
        pieChart.setData(data);
    }
}
