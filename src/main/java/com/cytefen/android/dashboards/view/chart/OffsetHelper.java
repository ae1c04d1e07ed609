/*
 * Computes chart margins so that the axes, axis titles, title and legend fit around the plotting
 * area, then applies them through restrainViewPort. calculateOffsets fills axisSize,
 * axisTitleSize, titleSize and legendAdditionalOffsets, and it must run before
 * computeDecorationOffsets and computeTitleOffsets, which read those fields. Those two methods
 * grow the content rectangle outward to find the area available for axis titles and for the title.
 */
package com.cytefen.android.dashboards.view.chart;

import android.graphics.RectF;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class OffsetHelper {
    public final RectF axisSize = new RectF();
    public final RectF legendSize = new RectF();
    public final RectF titleSize = new RectF();
    public final RectF axisTitleSize = new RectF();

    public final RectF axisTitleOffsets = new RectF();
    public final RectF titleOffsets = new RectF();
    public final RectF legendAdditionalOffsets = new RectF();

    /**
     * Grows base outward on every side by offsets; base (100,50,500,400) with offsets
     * (10,20,10,30) becomes (90,30,510,430).
     */
    public static void computeOffsets(final RectF base, final RectF offsets) {
        base.left -= offsets.left;
        base.top -= offsets.top;
        base.right += offsets.right;
        base.bottom += offsets.bottom;
    }

    public void computeDecorationOffsets(final ViewPortHandler viewPortHandler) {
        // The result is the content area plus the axis margins, which is where axis titles are
        // placed.
        axisTitleOffsets.set(viewPortHandler.getContentRect());
        computeOffsets(axisTitleOffsets, axisSize);
    }

    /**
     * Grows the content area by the axis, axis-title and legend sizes, then pulls it back in by
     * the legend's additional offsets.
     */
    public void computeTitleOffsets(final ViewPortHandler viewPortHandler) {
        titleOffsets.set(viewPortHandler.getContentRect());
        computeOffsets(titleOffsets, axisSize);
        computeOffsets(titleOffsets, axisTitleSize);
        computeOffsets(titleOffsets, legendSize);
        titleOffsets.left += legendAdditionalOffsets.left;
        titleOffsets.top += legendAdditionalOffsets.top;
        titleOffsets.right -= legendAdditionalOffsets.right;
        titleOffsets.bottom -= legendAdditionalOffsets.bottom;
    }

    public void calculateOffsets(final ViewPortHandler viewPortHandler, final Legend legend,
                                 final ChartDecoration chartDecoration,
                                 final ChartDecoration titleDecoration,
                                 final RectF minimumOffsets) {
        // axisSize starts as the current view port margins minus legendSize, which leaves the
        // space taken by the axes alone.
        axisSize.set(viewPortHandler.offsetLeft(),
                viewPortHandler.offsetTop(),
                viewPortHandler.offsetRight(),
                viewPortHandler.offsetBottom());
        axisSize.left -= legendSize.left;
        axisSize.top -= legendSize.top;
        axisSize.right -= legendSize.right;
        axisSize.bottom -= legendSize.bottom;

        float offsetLeft = viewPortHandler.offsetLeft();
        float offsetTop = viewPortHandler.offsetTop();
        float offsetRight = viewPortHandler.offsetRight();
        float offsetBottom = viewPortHandler.offsetBottom();

        final RectF offsets = minimumOffsets;
        // Each side is raised to at least its minimum, and the shortfall is added to that margin;
        // for a left margin of 40 and a minimum of 60, both become 60.
        if (offsets.left > axisSize.left) {
            offsetLeft += offsets.left - axisSize.left;
            axisSize.left = offsets.left;
        }

        if (offsets.top > axisSize.top) {
            offsetTop += offsets.top - axisSize.top;
            axisSize.top = offsets.top;
        }

        if (offsets.right > axisSize.right) {
            offsetRight += offsets.right - axisSize.right;
            axisSize.right = offsets.right;
        }

        if (offsets.bottom > axisSize.bottom) {
            offsetBottom += offsets.bottom - axisSize.bottom;
            axisSize.bottom = offsets.bottom;
        }

        // measure() fills axisTitleSize, and that size is added to every margin.
        chartDecoration.measure(axisTitleSize);
        offsetLeft += axisTitleSize.left;
        offsetTop += axisTitleSize.top;
        offsetRight += axisTitleSize.right;
        offsetBottom += axisTitleSize.bottom;

        titleDecoration.measure(titleSize);
        // Fills legendAdditionalOffsets from the legend and the measured title size; these offsets
        // are subtracted from the margins below.
        ChartUtils.computeLegendOffset(legend, titleSize, legendAdditionalOffsets);
        offsetLeft += titleSize.left;
        offsetTop += titleSize.top;
        offsetRight += titleSize.right;
        offsetBottom += titleSize.bottom;

        offsetLeft -= legendAdditionalOffsets.left;
        offsetTop -= legendAdditionalOffsets.top;
        offsetRight -= legendAdditionalOffsets.right;
        offsetBottom -= legendAdditionalOffsets.bottom;

        viewPortHandler.restrainViewPort(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }
}
