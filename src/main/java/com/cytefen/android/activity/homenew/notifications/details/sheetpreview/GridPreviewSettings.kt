/*
 * Holds the sizes, paddings and colors a sheet preview grid is drawn with, read from the given
 * theme and resources once at construction and implementing DisplaySettings so the shared grid
 * drawing code can use them. Most paddings and spacings go through deviceScale, which multiplies a
 * raw pixel size by deviceToServerFontSizeRatio; header widths, the grid line width and the
 * integer sizes stay in raw units. Colors are resolved against the theme, so a different theme
 * gives different colors. After construction only the two symbol paddings can change, and only
 * from inside the class.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview

import android.content.res.Resources
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.grid.DisplaySettings
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ScaleUtils

class GridPreviewSettings(theme: Resources.Theme, resources: Resources) : DisplaySettings {

    val devicePixelsPerServerPt: Float = ScaleUtils.getDevicePixelsPerServerPt(resources)
    /**
     * Must stay declared above every property that calls deviceScale: Kotlin initializes
     * properties in declaration order, so a later declaration would leave this at 0.0f and make
     * each scaled value zero.
     */
    override val deviceToServerFontSizeRatio: Float = FontUtil.getDeviceToServerFontRatio(theme, resources, android.R.attr.textAppearanceLarge)

    override val rowHeaderStartingWidth: Int = resources.getDimensionPixelSize(R.dimen.row_header_starting_width)
    override val columnHeaderStartingHeight: Int = resources.getDimensionPixelSize(R.dimen.column_header_starting_height)
    /**
     * Header paddings read the same dimensions as the cell paddings below, so header and body
     * cells get the same insets.
     */
    override val headerCellLeftPadding: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_left_padding))
    override val headerCellTopPadding: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_top_padding))
    override val headerCellRightPadding: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_right_padding))
    override val headerCellBottomPadding: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_bottom_padding))
    val gridLineStrokeWidth: Int = resources.getDimensionPixelSize(R.dimen.grid_line_stroke_width)
    @ColorInt val linkColor: Int = ResourcesCompat.getColor(resources, R.color.link_color, theme)
    @ColorInt val defaultHeaderTextColor: Int = ResourcesCompat.getColor(resources, R.color.default_header_text_color, theme)
    @ColorInt val defaultBackgroundColor: Int = ResourcesCompat.getColor(resources, R.color.default_background_color, theme)
    @ColorInt val defaultHeaderBackgroundColor: Int = ResourcesCompat.getColor(resources, R.color.default_header_background_color, theme)
    @ColorInt val imageLoadingBackgroundColor: Int = ResourcesCompat.getColor(resources, R.color.image_loading_color, theme)
    @ColorInt override val imageErrorBackgroundColor: Int = ResourcesCompat.getColor(resources, R.color.sm_lightgray, theme)
    @ColorInt val avatarTextColor: Int = ResourcesCompat.getColor(resources, R.color.white_fore, theme)
    override val avatarFontSizeFraction: Float = resources.getFraction(R.fraction.grid_avatar_font_size_fraction, 1, 1)
    override val profileImageOriginalSize: Int = resources.getInteger(R.integer.profile_image_original_size)
    /**
     * Scaled like the paddings: with a dimension of 8 px and a ratio of 1.5 this is 12.0f.
     */
    val rowIndentSpacing: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.generation_spacing))
    override val cellLineSpacing: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.cell_line_spacing))
    override val cellLeftPadding: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_left_padding))
    override val cellTopPadding: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_top_padding))
    override val cellRightPadding: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_right_padding))
    override val cellBottomPadding: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_bottom_padding))
    val headerGap: Float = deviceScale(resources.getDimensionPixelSize(R.dimen.grid_preview_header_gap))
    @ColorInt val gridLineColor: Int = ResourcesCompat.getColor(resources, R.color.grid_line_color, theme)
    @ColorInt val multiFreeListTokenColor: Int = ResourcesCompat.getColor(resources, R.color.multifreelist_token_color, theme)

    /**
     * Nothing in this class assigns these two symbol paddings, so they stay 0.0f here.
     */
    override var symbolCellTopPadding: Float = 0.0f
        private set

    override var symbolCellBottomPadding: Float = 0.0f
        private set

    /**
     * Pixel size times the font ratio, e.g. 10 px at a ratio of 1.2 gives 12.0f.
     */
    private fun deviceScale(dimen: Int): Float = deviceToServerFontSizeRatio * dimen

}
