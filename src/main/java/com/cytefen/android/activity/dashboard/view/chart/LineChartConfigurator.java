package com.cytefen.android.activity.dashboard.view.chart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.cytefen.android.model.widgets.chart.Series;

import java.util.List;

/**
 * This class configures the line chart.
 */
public final class LineChartConfigurator {
    /**
     * Apply each series' fill and line type to the matching data set of the line chart.
     */
    public static void configure(LineChartImpl lineChart, List<Series>series) {
        LineData data = lineChart.getData();

        // Series s is paired with data set s, and each of those data sets must be a LineDataSet or
        // the cast fails.
        for (int s = 0; s < series.size(); s++) {
            LineDataSet dataSet = (LineDataSet) data.getDataSetByIndex(s);
            Series ser = series.get(s);
            String lineType = ser.getLineType();

            boolean filled = ser.isFilled();
            dataSet.setDrawFilled(filled);
            // Unfilled data sets keep whatever fill colour they already had.
            if (filled) {
                dataSet.setFillColor(ser.getColor());
            }

            // A null or unrecognised line type leaves the data set's current mode unchanged.
            if (lineType != null) {
                // Map the series line type to the data set's drawing mode
                switch (lineType) {
                    case "straight":
                        dataSet.setMode(LineDataSet.Mode.LINEAR);
                        break;

                    case "stepped":
                        dataSet.setMode(LineDataSet.Mode.STEPPED);
                        break;

                    case "curved":
                        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                        break;
                }
            }
        }
    }

    /**
     * Called from LineChartImpl.onDraw before each base draw, so the width is reapplied on every
     * frame.
     */
    public static void preDraw(LineChartImpl chart) {
        // Give the X axis a fake non-zero label width.
        XAxis xAxis = chart.getXAxis();
        xAxis.mLabelWidth = 1;
    }
}
