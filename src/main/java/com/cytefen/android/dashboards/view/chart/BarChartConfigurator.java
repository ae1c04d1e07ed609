/*
 * Lays out the bars of an MPAndroidChart BarChart built from the app's series. For grouped charts,
 * configure scales bar, gap and group sizes so that each group spans exactly one x unit, places
 * the groups (in reverse data-set order for horizontal charts) and then sets the label count and
 * axis range. configureStacked sizes stacked bars from the spacing of the first series' points and
 * installs label formatters. The two removal methods strip or zero entries whose y values were not
 * given and rebuild the renderer's buffers when anything changed.
 */
package com.cytefen.android.dashboards.view.chart;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.cytefen.android.model.widgets.chart.Point;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.android.util.Assume;

import java.util.ArrayList;
import java.util.List;

public final class BarChartConfigurator
{
    public static void configure(final BarChart chart, final ArrayList<Series> chartSeries, final boolean isHorizontal)
    {
        final AxisBase xAxis = chart.getXAxis();
        final BarData data = chart.getBarData();
        // A single series needs no grouping, so the chart is left as it is.
        if (chartSeries.size() > 1)
        {
            final float groupSpace;
            final float barSpace;
            final float barWidth;
            final int groupCount = data.getDataSetCount();

            // Scales the spacing so a full group is one x unit wide; with two data sets the base
            // values already total 1 and stay 0.2, 0.02 and 0.56.
            final float[] dimensions = recomputeDimensions(0.2f, 0.02f, 0.56f, groupCount);
            barWidth = dimensions[0];
            barSpace = dimensions[1];
            groupSpace = dimensions[2];

            data.setBarWidth(barWidth);

            // Equals 1 up to float rounding, so xAxisStart is -0.5 and each group is centred on an
            // integer x.
            final float groupWidth = groupCount * (barWidth + barSpace) + groupSpace;
            final float xAxisStart = -groupWidth / 2;
            // Horizontal charts use the local grouping, which orders the data sets in reverse;
            // vertical charts use the library's groupBars.
            if (isHorizontal)
            {
                groupHorizontalBars(data, xAxisStart, groupSpace, barSpace);
            }
            else
            {
                data.groupBars(xAxisStart, groupSpace, barSpace);
            }

            final int itemCount = Assume.notEmpty(data.getDataSets()).get(0).getEntryCount();
            // The label count follows the number of entries in the first data set.
            ChartCommon.setLabelCount(xAxis, itemCount, true);

            if (isHorizontal)
            {
                // The following settings for the x-axis are needed after the groupBars method is executed, or rendering would be wrong
                final float amountToMoveFromZero = 0.5f * groupWidth;
                // With groupWidth near 1 this is -0.5, giving the same range as the vertical case.
                xAxis.setAxisMinimum(-amountToMoveFromZero);

                final float maxOfAxis = (itemCount * groupWidth) - amountToMoveFromZero;
                xAxis.setAxisMaximum(maxOfAxis);
            }
            else
            {
                // The following settings for the x-axis are needed after the groupBars method is executed, or rendering would be wrong
                final float amountToMoveFromZero = 0.5f;
                xAxis.setAxisMinimum(-amountToMoveFromZero);

                // For 4 items the axis runs from -0.5 to 3.5, half a unit of margin around groups
                // centred on 0 to 3.
                final float maxOfAxis = itemCount - amountToMoveFromZero;
                xAxis.setAxisMaximum(maxOfAxis);
            }
        }
    }

    /**
     * Groups the bars of a horizontal bar chart, placing the data sets of each group in reverse order.
     *
     * @param data     All data is stored here
     * @param fromX    x position of the first group (bar)
     * @param groupSpace gap between groups
     * @param barSpace gap between bars (within a group)
     */
    public static void groupHorizontalBars(BarData data, float fromX, float groupSpace, float barSpace)
    {
        // Grouping needs at least two data sets; with one or none it throws.
        if (data.getDataSetCount() <= 1) throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");

        // Loops over as many groups as the longest data set has entries; shorter sets simply have
        // no bar in the later groups.
        final int maxEntryCount = data.getMaxEntryCountSet().getEntryCount();

        float groupSpaceHalf = groupSpace / 2f;
        float barSpaceHalf = barSpace / 2f;
        float barWidth = data.getBarWidth();
        float barWidthHalf = barWidth / 2f;

        float groupWidth = data.getGroupWidth(groupSpace, barSpace);
        for (int i = 0, entryCount = maxEntryCount; i < entryCount; i++)
        {
            float x = fromX;
            x += groupSpaceHalf;

            // Walks the data sets from last to first, so the last set gets the lowest x in each
            // group. Example with two sets, bar width 0.2, bar space 0.02, group space 0.56 and
            // fromX -0.5: set 1 lands at -0.11, set 0 at 0.11, and the group ends at 0.5.
            for (int j = data.getDataSets().size() - 1; j >= 0; j--)
            {
                x += barSpaceHalf;
                x += barWidthHalf;

                if (i < data.getDataSets().get(j).getEntryCount())
                {
                    BarEntry entry = data.getDataSets().get(j).getEntryForIndex(i);
                    if (entry != null) entry.setX(x);
                }

                x += barWidthHalf;
                x += barSpaceHalf;
            }

            x += groupSpaceHalf;
            float total = x - fromX;
            // Snaps the running x to exactly fromX plus the library's group width, so float error
            // does not build up from one group to the next.
            float diff = groupWidth - total;
            if (diff > 0 || diff < 0) x += diff; // Add/remove the left over to prevent rounding issues

            fromX = x;
        }

        // Lets the data recompute its ranges now that the x values have changed.
        data.notifyDataChanged();
    }

    /**
     * Scales the three sizes by one common factor so that barsPerGroup bars and their spaces plus
     * the group gap add up to 1, returned in the order width, bar space, group space. Example with
     * 3 bars: the total is 1.22, giving about 0.164, 0.0164 and 0.459.
     */
    public static float[] recomputeDimensions(float barWidth, float barSpace, float groupSpace, int barsPerGroup)
    {
        float total = barsPerGroup * (barWidth + barSpace) + groupSpace;
        float oneOverTotal = 1.0f / total;
        float[] result = new float[3];
        result[0] = barWidth * oneOverTotal;
        result[1] = barSpace * oneOverTotal;
        result[2] = groupSpace * oneOverTotal;
        return result;
    }

    public static void configureStacked(final BarChart chart, final List<Series> chartSeries, final boolean isHorizontal)
    {
        final ChartData data = chart.getData();

        int total;
        String[] labels;

        // Only the first series sets bar width and labels; the other series do not affect either.
        if (!chartSeries.isEmpty())
        {
            ArrayList<Point> dataPoints = chartSeries.get(0).getPoints();
            double smallestDistance = ChartUtils.smallestDistanceBetweenTwoPoints(dataPoints, isHorizontal);
            ((BarData)data).setBarWidth((float)smallestDistance * 0.6666667f);
            total = dataPoints.size();
            labels = ChartUtils.extractLabels(dataPoints, isHorizontal);
        }
        else
        {
            // No series: zero labels and an empty label array for the formatter.
            total = 0;
            labels = new String[] {};
        }

        AxisBase xAxis = chart.getXAxis();
        xAxis.setLabelCount(total);
        // Labels stay on the axis values themselves instead of being centred between them.
        xAxis.setCenterAxisLabels(false);

        // Horizontal and vertical charts get different formatters over the same labels.
        if (isHorizontal)
        {
            xAxis.setValueFormatter(new HorizontalAxisFormat(chart, labels));
        }
        else
        {
            xAxis.setValueFormatter(new VerticalAxisFormat(chart, labels));
        }
    }

    public static void removeNullValues(BarChart chart)
    {
        BarData chartData = chart.getBarData();
        // Each entry's data must be a PointExtraData; entries flagged as having no y value are
        // removed.
        int count = chartData.getDataSetCount();
        boolean updateNeeded = false;
        for (int i = 0; i < count; i++)
        {
            IBarDataSet currentSeries = chartData.getDataSetByIndex(i);
            int numOfItems = currentSeries.getEntryCount();
            for (int j = 0; j < numOfItems; j++)
            {
                BarEntry entry = currentSeries.getEntryForIndex(j);
                PointExtraData extraData = (PointExtraData)entry.getData();
                if (extraData.isYValueNotGiven())
                {
                    currentSeries.removeEntry(j);
                    numOfItems--; // We made one less item, don't advance index and operate on the same index once more
                    j--;
                    updateNeeded = true;
                }
            }
        }

        // Rebuilds the renderer's buffers only when something was removed, so they match the new
        // entry counts.
        if(updateNeeded)
        {
            chart.getRenderer().initBuffers();
        }
    }

    public static void removeNullValuesStacked(BarChart chart)
    {
        BarData chartData = chart.getBarData();
        int count = chartData.getDataSetCount();
        boolean updateNeeded = false;
        for (int i = 0; i < count; i++)
        {
            IBarDataSet currentSeries = chartData.getDataSetByIndex(i);
            int numOfEntries = currentSeries.getEntryCount();
            for (int j = 0; j < numOfEntries; j++)
            {
                BarEntry entry = currentSeries.getEntryForIndex(j);
                // In stacked charts each entry's data is a list of PointExtraData, one per stacked
                // value, in the same order as the y values.
                ArrayList<PointExtraData> entryExtraData = (ArrayList<PointExtraData>)entry.getData();
                int numOfNullValues = 0;
                float[] vals = entry.getYVals();
                for (int k = 0; k < entryExtraData.size(); k++)
                {
                    if (entryExtraData.get(k).isYValueNotGiven())
                    {
                        // A missing value becomes 0 in vals, which setVals below hands back to the
                        // entry.
                        vals[k] = 0;
                        updateNeeded = true;
                        numOfNullValues++;
                    }
                }

                // An entry is removed only when all its values are missing: 2 of 2 missing removes
                // it, 1 of 2 keeps it with that value at 0. An entry with an empty list also
                // matches, since 0 equals 0.
                if (numOfNullValues == entryExtraData.size())
                {
                    // All values in entry are null, so remove it
                    currentSeries.removeEntry(j);
                    numOfEntries--; // We made one less item, don't advance index and operate on the same index once more
                    j--;
                }
                else if (numOfNullValues != 0)
                {
                    // Some entries are null so need to set the vals.
                    entry.setVals(vals);
                }
            }
        }

        // updateNeeded is set whenever any value was missing, which covers both zeroing and
        // removal.
        if(updateNeeded)
        {
            chart.getRenderer().initBuffers();
        }
    }
}
