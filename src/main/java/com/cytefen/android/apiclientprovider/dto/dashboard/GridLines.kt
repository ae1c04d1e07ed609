package com.cytefen.android.apiclientprovider.dto.dashboard

import com.squareup.moshi.JsonClass

/**
 * Describes the style of grid lines.
 */
@JsonClass(generateAdapter = true)
public data class GridLines (
    /**
     * The style of grid lines, can be SOLID, or NONE
     */
    val lineStyle: LineStyle = LineStyle.NONE,
) {
    /**
     * Constant names are the JSON values. NONE is used only when lineStyle is absent.
     */
    public enum class LineStyle {
        NONE,
        SOLID,
    }
}
