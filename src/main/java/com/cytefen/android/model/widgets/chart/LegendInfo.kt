/*
 * Pairs a chart legend's dashboard Location with its StyledText format.
 */
package com.cytefen.android.model.widgets.chart

import com.cytefen.android.apiclientprovider.dto.dashboard.Location
import com.cytefen.android.model.widgets.Widget

data class LegendInfo(
    val location: Location,
    val legendFormat: Widget.StyledText
)
