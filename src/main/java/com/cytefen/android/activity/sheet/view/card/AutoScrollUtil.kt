package com.cytefen.android.activity.sheet.view.card

import kotlin.math.abs
import kotlin.math.max

/**
 * Contains util functions to calculate the auto-scrolling speed.
 */
internal class AutoScrollUtil {
    companion object {
        /**
         * Computes the factor to determine the multiplier for the edge scrolling speed.
         *
         * @param dimension - height or width of container that things are scrolling in
         * @param edge - top and bottom fraction of the container which will
         * signal autoscroll
         * @param position position of the proxy view within the container
         *
         * @returns multiplier factor in range of [1,0]:
         * 1f at (or beyond) the edges of the container, meaning max scrolling speed,
         * 0f outside the edge zones (e.g. in the middle), meaning the view should lock.
         * Returns 0f for invalid dimension or edge values.
         */
        fun computeEdgeScrollSpeedFactor(
            dimension: Int,
            edge: Float,
            position: Float
        ): Float {
            // An edge above 0.5 would make the two edge zones overlap, and an edge of zero would
            // divide by zero below.
            if (dimension <= 0 || edge <= 0 || edge > 0.5) {
                return 0f
            }

            // Positions outside the container get full speed.
            if (position > dimension || position < 0) {
                return 1f
            }

            val dimenMiddlePoint = dimension / 2f
            val dimenThreshold = edge * dimension
            val diffFromMiddle = abs(position - dimenMiddlePoint)
            // For example, dimension 1000 and edge 0.1 give a threshold of 100. Position 950 gives
            // (450 - 500 + 100) / 100 = 0.5, position 1000 gives 1, and the middle gives 0.
            return max(0f, diffFromMiddle - dimenMiddlePoint + dimenThreshold) / dimenThreshold
        }
    }
}
