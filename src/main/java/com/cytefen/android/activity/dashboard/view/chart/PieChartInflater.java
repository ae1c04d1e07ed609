/*
 * Builds pie data from chart series and replaces the view's data with it. Each nonzero point
 * becomes a slice that carries its series title, x and y text, and a formatted share of the total.
 * A slice takes its own colour override or its series colour. Value labels follow the first
 * series' label type.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.text.TextUtils;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.cytefen.android.model.widgets.LabelType;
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

public final class PieChartInflater  {

    public static void inflate(PieChartImpl view, List<Series> series, String extraLabel) {
        List<PieEntry> entries = new ArrayList<>(series.size());
        int numSets = series.size();
        TIntCollection colors = new TIntArrayList();
        // The total spans every point of every series, so each share is relative to the whole pie.
        // When every point is zero, each one is skipped before the division.
        float sum = 0.0f;
        for (Series set : series) {
            for (Point point : set.getPoints()) {
                sum += point.y;
            }
        }
        // The value, display value and type are closed when the block ends, after all points are
        // formatted.
        try (MultiClose mc = new MultiClose()) {
            Value value = mc.add(new Value());
            DisplayValue dv = mc.add(new DisplayValue());
            ColumnType.TextNumber tnType = mc.add(ColumnType.TextNumber.instance());
            for (int r = 0; r < numSets; ++r) {
                Series set = series.get(r);
                int color = set.getColor();
                for (Point point : set.getPoints()) {
                    if (Float.compare(0.0f, point.y) == 0) {
                        // drop points with y == 0.0
                        continue;
                    }
                    // Share as a fraction of the total, e.g. y 25 of a total of 200 gives 0.125,
                    // formatted into dv.text with the pattern passed below.
                    value.setDouble(point.y / sum);
                    tnType.formatValue(value, ",,,,,,,,,,,,,,3,", dv);
                    PointExtraData data = new PointExtraData(set.getTitle(), point.xValueNotGiven, point.xtext, point.yValueNotGiven, point.ytext, dv.text);
                    // An empty x text falls back to extraLabel.
                    entries.add(new PieEntry(point.y, TextUtils.isEmpty(point.xtext) ? extraLabel : point.xtext, data));
                    // A colour is added only for kept points, so colors stays index-aligned with
                    // entries.
                    if (point.isColorOverridden) {
                        colors.add(point.color);
                    } else {
                        colors.add(color);
                    }
                }
            }
        }
        LabelType labelType = !series.isEmpty() ? series.get(0).getDataLabels() : LabelType.NONE;
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors.toArray());
        dataSet.setDrawValues(true);
        // Y returns the stored y text and PERCENT the stored percentage. Any other type gives an
        // empty label.
        dataSet.setValueFormatter((value, pieEntry, stackIndex, viewPortHandler) -> {
            PointExtraData data = (PointExtraData) pieEntry.getData();
            switch (labelType) {
                case Y:
                    return data.getY();
                case PERCENT:
                    return data.percentage();
                default:
                    return "";
            }
        });
        PieData pieData = new PieData(dataSet);
        view.setData(pieData);
    }

}
