package com.cytefen.android.activity.dashboard.view.chart;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.cytefen.android.model.widgets.chart.Point;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.android.util.Assume;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for {@link BarChartImpl}.
 */

public final class BarChartConfigurator {

    /**
     * Configures given bar chart.
     * @param barChart BarChart.
     * @param m_series Series to be drawn on bar chart.
     * @param convertXValsToNumbers whether the bars are grouped horizontally.
     */
    public static void configure(BarChart barChart, ArrayList<Series> m_series, boolean convertXValsToNumbers) {
        XAxis xAxis = barChart.getXAxis();
        BarData barData = barChart.getBarData();

        // group bars together
        if (m_series.size() > 1) {
            int dataSetCount = barData.getDataSetCount();

            float groupSpace = 0.56f;
            float barSpace = 0.02f;
            float barWidth = 0.2f;

            // Scales the default sizes so one group spans exactly 1 on the x-axis. With 3 data
            // sets the total is (0.2 + 0.02) * 3 + 0.56 = 1.22, so every size is multiplied by
            // about 0.82. With 2 sets the total is already 1 and nothing changes.
            float[] dims = recomputeDimensions(barWidth, barSpace, groupSpace, dataSetCount);
            barWidth = dims[0];
            barSpace = dims[1];
            groupSpace = dims[2];

            barData.setBarWidth(barWidth);

            float groupWidth = barData.getGroupWidth(groupSpace, barSpace);

            if (convertXValsToNumbers) {
                // Starting at minus half a group centres group i on x = i, and the axis bounds
                // below rely on that.
                groupHorizontalBars(barData, -groupWidth / 2f, groupSpace, barSpace);
            } else {
                barData.groupBars(-groupWidth / 2f, groupSpace, barSpace);
            }

            // Number of labels should be equal to number of entries in data sets
            List<IBarDataSet> barDataSets = barData.getDataSets();
            Assume.notEmpty(barDataSets);
            int numberOfLabels = barDataSets.get(0).getEntryCount();
            ChartCommon.setLabelCount(xAxis, numberOfLabels, true);

            // MPAndroidChart inserts extra space between every group
            // so we set x-axis bounds to compensate
            if (convertXValsToNumbers) {
                xAxis.setAxisMinimum(-groupWidth / 2f);
                // With a group width of 1 and 4 labels, the axis runs from -0.5 to 3.5, half a
                // group beyond the outer group centres.
                xAxis.setAxisMaximum(numberOfLabels * groupWidth - groupWidth / 2f);
            } else {
                xAxis.setAxisMinimum(-0.5f);
                xAxis.setAxisMaximum(numberOfLabels - 0.5f);
            }
        }
    }

    /**
     * This works the same as {@link BarData#groupBars(float, float, float)} except it places
     * the data sets of each group in reverse order.
     */
    public static void groupHorizontalBars(BarData data, float fromX, float groupSpace, float barSpace) {
        if (data.getDataSetCount() <= 1) {
            throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");
        }

        // Entry indices run up to the entry count of the largest data set.
        int setCount = data.getMaxEntryCountSet().getEntryCount();
        float diff = groupSpace / 2.f;
        float barSpaceHalf = barSpace / 2.f;
        float barWidtnHalf = data.getBarWidth() / 2.f;
        float groupWidth = data.getGroupWidth(groupSpace, barSpace);

        for (int i = 0; i < setCount; i++) {
            float prevXValue = fromX + diff;
            // Walks the data sets from last to first, so the last set takes the lowest x in each
            // group.
            for (int d = data.getDataSets().size() - 1; d >= 0; d--) {
                // The bar centre lies half a bar space plus half a bar width past the end of the
                // previous slot.
                float curXValue = prevXValue + barSpaceHalf + barWidtnHalf;
                if (i < data.getDataSets().get(d).getEntryCount()) {
                    Entry entryForIndex = data.getDataSets().get(d).getEntryForIndex(i);
                    // A null entry leaves its slot empty, but the position still advances so the
                    // other bars keep their places.
                    if (entryForIndex != null) {
                        entryForIndex.setX(curXValue);
                    }
                }
                prevXValue = curXValue + barWidtnHalf + barSpaceHalf;
            }
            prevXValue += diff;

            // Snap the group end to exactly one group width from its start
            float widthDiff = groupWidth - (prevXValue - fromX);
            if (widthDiff > 0 || widthDiff < 0) {
                prevXValue += widthDiff;
            }
            fromX = prevXValue;
        }

        // Entry x values changed, so the data's bounds must be recomputed.
        data.notifyDataChanged();
    }

    /**
     * Configures given bar chart so stacked bars are drawn.
     * @param barChart BarChart.
     * @param series Series to be drawn on bar chart.
     * @param isH whether the series should be drawn horizontally.
     */
    public static void configureStacked(BarChart barChart, List<Series> series, boolean isH) {
        int numberOfLabels;
        String[] labels;
        BarData barData = barChart.getData();

        if (!series.isEmpty()) {
            Series firstSeries = series.get(0);
            ArrayList<Point> points = firstSeries.getPoints();

            // Bars take two thirds of the smallest gap between neighbouring points and leave a
            // third as space, so a gap of 3 gives bars 2 wide.
            float smallestDelta = (float) ChartUtils.smallestDistanceBetweenTwoPoints(points, isH);

            barData.setBarWidth(smallestDelta * 0.6666667f);

            numberOfLabels = points.size();
            labels = ChartUtils.extractLabels(points, isH);
        } else {
            // With no series, the axis gets no labels.
            labels = new String[0];
            numberOfLabels = 0;
        }

        // Number of labels should be equal to number of entries in data sets
        XAxis xAxis = barChart.getXAxis();
        xAxis.setLabelCount(numberOfLabels);
        xAxis.setCenterAxisLabels(false);
        if (isH) {
            xAxis.setValueFormatter(new HorizontalAxisFormat(barChart, labels));
        } else {
            xAxis.setValueFormatter(new VerticalAxisFormat(barChart, labels));
        }
    }

    /**
     * Removes BarEntries with null marker from given BarDataSet.
     * @param barChart BarChart which the entries belong to.
     */
    public static void removeNullValues(BarChart barChart) {
        BarData barData = barChart.getBarData();
        boolean removed = false;
        int setCount = barData.getDataSetCount();
        for (int set = 0; set < setCount; set++) {
            IBarDataSet barDataSet = barData.getDataSetByIndex(set);

            int entryCount = barDataSet.getEntryCount();
            for (int entry = 0; entry < entryCount; entry++) {
                // Every entry must carry a PointExtraData, and any other data type fails the cast.
                PointExtraData extra = (PointExtraData) barDataSet.getEntryForIndex(entry).getData();
                if (extra.isYValueNotGiven()) {
                    barDataSet.removeEntry(entry);
                    // Stepping back re-checks this index, which now holds the entry that followed
                    // the removed one.
                    --entryCount;
                    --entry;
                    removed = true;
                }
            }
        }
        if (removed) {
            // The renderer's buffers were sized for the old entry counts.
            barChart.getRenderer().initBuffers(); //required
        }
    }

    /**
     * Removes BarEntries with null marker from given (Stacked) BarDataSet.
     * @param barChart BarChart which the entries belong to.
     */
    public static void removeNullValuesStacked(BarChart barChart) {
        BarData barData = barChart.getBarData();
        boolean removed = false;
        int setCount = barData.getDataSetCount();
        for (int set = 0; set < setCount; set++) {
            IBarDataSet barDataSet = barData.getDataSetByIndex(set);

            int entryCount = barDataSet.getEntryCount();
            for (int entry = 0; entry < entryCount; entry++) {
                BarEntry barEntry = barDataSet.getEntryForIndex(entry);
                // A stacked entry carries one PointExtraData per stack value, in the same order as
                // its y values.
                @SuppressWarnings("unchecked") ArrayList<PointExtraData> pointExtraDataArray =
                        (ArrayList<PointExtraData>) barEntry.getData();
                float[] values = barEntry.getYVals();
                int numberRemoved = 0;
                for (int i = 0; i < pointExtraDataArray.size(); i++) {
                    PointExtraData pointExtraData = pointExtraDataArray.get(i);
                    if (pointExtraData.isYValueNotGiven()) {
                        // A missing value is drawn as a zero-height segment of the stack.
                        values[i] = 0;
                        ++numberRemoved;
                        removed = true;
                    }
                }
                // When every value is missing, the whole entry is removed and the index steps back
                // as in removeNullValues.
                if (numberRemoved == pointExtraDataArray.size()) {
                    barDataSet.removeEntry(entry);
                    --entryCount;
                    --entry;
                } else if (numberRemoved != 0) {
                    // Setting the values again makes the entry recompute its sums and ranges.
                    barEntry.setVals(values);
                }
            }
        }
        if (removed) {
            barChart.getRenderer().initBuffers(); //required
        }
    }

    /** Scales the given dimensions so that one group of bars spans exactly 1. */
    private static float[] recomputeDimensions(float barWidth, float barSpace,
                                               float groupSpace, int dataSetCount) {
        float total = barWidth + barSpace;
        total *= dataSetCount;
        total += groupSpace;

        // The sum matches the group width as MPAndroidChart computes it, so dividing by it makes
        // the scaled group width 1, up to float rounding.
        float delta = 1 / total;

        return new float[] { barWidth * delta, barSpace * delta, groupSpace * delta };
    }
}
