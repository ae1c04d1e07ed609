/*
 * Models a chart marker's x and y values with their text forms and styling, and provides shared
 * comparators for ordering markers by x or y.
 */
package com.cytefen.android.model.widgets.chart

import com.cytefen.android.model.widgets.Widget
import java.util.Comparator

// Contains concrete data used to plot a chart marker
data class Point(
    val y: Float,
    val ytext: String,
    val yValueNotGiven: Boolean,
    val x: Float,
    val xtext: String,
    val xValueNotGiven: Boolean,
    private val markerColor: Int,
    private val markerSize: Float,
    private val markerStyle: String?,
    private val yFormat: Widget.StyledText,
    private val xFormat: Widget.StyledText,
    val color: Int,
    val isColorOverridden: Boolean
) {

    companion object {
        /**
         * Static fields let Java callers skip Companion and share one stateless instance.
         */
        @JvmField
        val COMPARATOR_BY_X = ComparatorByX()
        @JvmField
        val COMPARATOR_BY_Y = ComparatorByY()

        class ComparatorByX : Comparator<Point> {
            override fun compare(p1: Point, p2: Point): Int {
                // Float.compareTo is a total order: NaN sorts after every number and -0.0 before
                // 0.0.
                return p1.x.compareTo(p2.x)
            }
        }

        class ComparatorByY : Comparator<Point> {
            override fun compare(p1: Point, p2: Point): Int {
                return p1.y.compareTo(p2.y)
            }
        }
    }
}
