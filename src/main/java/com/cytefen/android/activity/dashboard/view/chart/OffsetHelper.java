/*
 * Computes chart viewport offsets that leave room for axes, axis titles, a chart title and a
 * legend, and gives the boxes in which those titles are drawn. The owning chart fills legendSize
 * first and then calls calculateOffsets. That call splits the handler's current offsets into axis
 * and legend shares, enforces minimum margins, adds the measured title sizes and restrains the
 * viewport. computeDecorationOffsets and computeTitleOffsets read the rects left by that call, so
 * they must run after it.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.graphics.RectF;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Used internally to calculate the chart offsets
 */
class OffsetHelper {

    /**
     * Handler offsets minus the legend share, raised to the minimum margin on any side where they
     * were smaller.
     */
    final RectF axisSize = new RectF();
    final RectF legendSize = new RectF();
    final RectF titleSize = new RectF();
    final RectF axisTitleSize = new RectF();
    final RectF axisTitleOffsets = new RectF();
    final RectF titleOffsets = new RectF();
    final RectF legendAdditionalOffsets = new RectF();

    /**
     * Grows offset outward by size on every side, so left and top decrease while right and bottom
     * increase; e.g. left 100 with size.left 20 gives 80, and right 300 with size.right 20 gives
     * 320.
     */
    public static void computeOffsets(RectF offset, RectF size) {
        offset.left -= size.left;
        offset.top -= size.top;
        offset.right += size.right;
        offset.bottom += size.bottom;
    }

    void computeDecorationOffsets(ViewPortHandler handler) {
        // The content rect widened by the axis share, so axis titles sit just outside the axes.
        axisTitleOffsets.set(handler.getContentRect());
        computeOffsets(axisTitleOffsets, axisSize);
    }

    void computeTitleOffsets(ViewPortHandler handler) {
        titleOffsets.set(handler.getContentRect());
        // Widened in the order the space was reserved (axes, axis titles, legend), so the chart
        // title lands outside all three.
        computeOffsets(titleOffsets, axisSize);
        computeOffsets(titleOffsets, axisTitleSize);
        computeOffsets(titleOffsets, legendSize);

        // cancel legend additional offsets
        titleOffsets.left += legendAdditionalOffsets.left;
        titleOffsets.top += legendAdditionalOffsets.top;
        titleOffsets.right -= legendAdditionalOffsets.right;
        titleOffsets.bottom -= legendAdditionalOffsets.bottom;
    }

    void calculateOffsets(ViewPortHandler handler, Legend legend, ChartDecoration axisTitles, final ChartDecoration chartTitle, RectF minOffset) {
        // store original offsets
        axisSize.set(handler.offsetLeft(), handler.offsetTop(), handler.offsetRight(), handler.offsetBottom());

        // cancel legend offset
        axisSize.left -= legendSize.left;
        axisSize.top -= legendSize.top;
        axisSize.right -= legendSize.right;
        axisSize.bottom -= legendSize.bottom;

        // apply minimum distance from chart edges
        float offsetLeft = handler.offsetLeft();
        float offsetTop = handler.offsetTop();
        float offsetRight = handler.offsetRight();
        float offsetBottom = handler.offsetBottom();

        // Only the shortfall is added: axisSize.left 4 with minOffset.left 10 grows offsetLeft by
        // 6 and sets axisSize.left to 10, so the decoration boxes use the padded edge.
        if (minOffset.left > axisSize.left) {
            offsetLeft += minOffset.left - axisSize.left;
            axisSize.left = minOffset.left;
        }

        if (minOffset.top > axisSize.top) {
            offsetTop += minOffset.top - axisSize.top;
            axisSize.top = minOffset.top;
        }

        if (minOffset.right > axisSize.right) {
            offsetRight += minOffset.right - axisSize.right;
            axisSize.right = minOffset.right;
        }

        if (minOffset.bottom > axisSize.bottom) {
            offsetBottom += minOffset.bottom - axisSize.bottom;
            axisSize.bottom = minOffset.bottom;
        }

        // apply axis titles offsets
        axisTitles.measure(axisTitleSize);
        offsetLeft += axisTitleSize.left;
        offsetTop += axisTitleSize.top;
        offsetRight += axisTitleSize.right;
        offsetBottom += axisTitleSize.bottom;

        // apply chart title offsets
        chartTitle.measure(titleSize);

        // Runs after titleSize is measured and fills legendAdditionalOffsets, which are subtracted
        // below and added back in computeTitleOffsets.
        ChartUtils.computeLegendOffset(legend, titleSize, legendAdditionalOffsets);

        offsetLeft += titleSize.left;
        offsetTop += titleSize.top;
        offsetRight += titleSize.right;
        offsetBottom += titleSize.bottom;

        // account for legend additional offsets
        offsetLeft -= legendAdditionalOffsets.left;
        offsetTop -= legendAdditionalOffsets.top;
        offsetRight -= legendAdditionalOffsets.right;
        offsetBottom -= legendAdditionalOffsets.bottom;

        handler.restrainViewPort(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }
}
