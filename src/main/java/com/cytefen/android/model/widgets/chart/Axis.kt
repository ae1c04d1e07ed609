/*
 * Holds one chart axis's placement, scale, limits and label styling; the single-argument copy
 * moves an existing axis to another location.
 */
package com.cytefen.android.model.widgets.chart

import com.cytefen.android.apiclientprovider.dto.dashboard.Location
import com.cytefen.android.model.widgets.Widget

data class Axis(
    val location: Location,
    val scaleType: com.cytefen.android.apiclientprovider.dto.dashboard.Axis.ScaleType?,
    val min: Int,
    val max: Int,
    val shouldHideLabels: Boolean,
    val doesIncludeZero: Boolean,
    val axisTitleStyledText: Widget.StyledText,
    val axisLabelStyledText: Widget.StyledText,
    val axisLabelFormat: String?,
    val hasCustomLimits: Boolean
) {
    /**
     * The named argument location matches only the generated data-class copy, so this call does
     * not recurse into itself.
     */
    fun copy(loc: Location): Axis {
        return this.copy(location = loc)
    }
}
