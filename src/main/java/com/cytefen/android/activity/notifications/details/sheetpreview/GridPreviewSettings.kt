/*
 * Fills the DisplaySettings values for the sheet preview grid once, in init, from the given theme
 * and resources. Paddings and spacings are read as device pixel sizes and passed through
 * deviceScale, which multiplies them by deviceToServerFontSizeRatio. Header sizes, stroke width
 * and the profile image size stay unscaled. Colours come either from theme attributes or from
 * colour resources resolved against the theme. The ratio must be assigned before the first
 * deviceScale call in init; a call made before it would read 0F and turn every scaled value into
 * 0.
 */
package com.cytefen.android.activity.notifications.details.sheetpreview

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.grid.DisplaySettings
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ScaleUtils
import com.cytefen.android.ux.util.resolveColorAttribute

/**
 * Grid display settings for the sheet preview, derived from the given theme and resources.
 */
internal class GridPreviewSettings(theme: Resources.Theme, resources: Resources) : DisplaySettings {
    /**
     * Converts a device pixel size by multiplying it by the font size ratio, so a ratio of 0.5
     * turns 24 px into 12F. It reads the property directly, so it gives correct results only after
     * that property is assigned in init.
     */
    fun deviceScale(pixels: Int): Float = deviceToServerFontSizeRatio * pixels

    /**
     * The height (in device pixels) of one point (1/72 of an inch).
     */
    val devicePixelsPerServerPt: Float

    /**
     * Taken from the theme's textAppearanceLarge through FontUtil. It is the single factor applied
     * to every padding and spacing below.
     */
    override val deviceToServerFontSizeRatio: Float

    /**
     * Kept in whole device pixels; neither header size goes through deviceScale.
     */
    override val rowHeaderStartingWidth: Int
    override val columnHeaderStartingHeight: Int

    /**
     * The header paddings read the same preview_cell dimensions as the cell paddings, so header
     * and body cells get identical scaled padding.
     */
    override val headerCellLeftPadding: Float
    override val headerCellTopPadding: Float
    override val headerCellRightPadding: Float
    override val headerCellBottomPadding: Float

    /**
     * Raw pixel width; PreviewPaintCache converts it to a float for the grid line paint's stroke.
     */
    val gridLineStrokeWidth: Int

    val linkColor: Int

    val defaultHeaderTextColor: Int

    val defaultBackgroundColor: Int
    val defaultHeaderBackgroundColor: Int

    val imageLoadingBackgroundColor: Int
    override val imageErrorBackgroundColor: Int

    val avatarTextColor: Int
    override val avatarFontSizeFraction: Float
    override val profileImageOriginalSize: Int

    val rowIndentSpacing: Float

    /**
     * Vertical padding around a single line of text
     */
    override val cellLineSpacing: Float

    override val cellLeftPadding: Float
    override val cellTopPadding: Float
    override val cellRightPadding: Float
    override val cellBottomPadding: Float

    /**
     * Both symbol paddings stay 0F here: init never assigns them, and the private setter leaves
     * this class as the only place that could.
     */
    override var symbolCellTopPadding: Float = 0F
        private set
    override var symbolCellBottomPadding: Float = 0F
        private set

    val headerGap: Float

    val gridLineColor: Int

    val multiFreeListTokenColor: Int

    init {
        devicePixelsPerServerPt = ScaleUtils.getDevicePixelsPerServerPt(resources)

        deviceToServerFontSizeRatio = FontUtil.getDeviceToServerFontRatio(theme, resources, android.R.attr.textAppearanceLarge)

        rowHeaderStartingWidth = resources.getDimensionPixelSize(R.dimen.row_header_starting_width)
        columnHeaderStartingHeight = resources.getDimensionPixelSize(R.dimen.column_header_starting_height)

        headerCellLeftPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_left_padding))
        headerCellTopPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_top_padding))
        headerCellRightPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_right_padding))
        headerCellBottomPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_bottom_padding))

        gridLineStrokeWidth = resources.getDimensionPixelSize(R.dimen.grid_line_stroke_width)

        // The link and header text colours come from theme attributes, so they follow whichever
        // theme is passed in.
        linkColor = theme.resolveColorAttribute(R.attr.colorLink)

        defaultHeaderTextColor = theme.resolveColorAttribute(R.attr.colorOnSurface)

        defaultBackgroundColor = ResourcesCompat.getColor(resources, R.color.default_background_color, theme)
        defaultHeaderBackgroundColor = ResourcesCompat.getColor(resources, R.color.default_header_background_color, theme)
        imageLoadingBackgroundColor = ResourcesCompat.getColor(resources, R.color.image_loading_color, theme)
        imageErrorBackgroundColor = ResourcesCompat.getColor(resources, R.color.sm_lightgray, theme)
        avatarTextColor = ResourcesCompat.getColor(resources, R.color.white_fore, theme)
        // With base and pbase both 1, getFraction returns the fraction as written; a value of 50%
        // gives 0.5.
        avatarFontSizeFraction = resources.getFraction(R.fraction.grid_avatar_font_size_fraction, 1, 1)
        profileImageOriginalSize = resources.getInteger(R.integer.profile_image_original_size)

        // Row indent spacing is read from the generation_spacing dimension and scaled like the
        // paddings.
        rowIndentSpacing = deviceScale(resources.getDimensionPixelSize(R.dimen.generation_spacing))
        cellLineSpacing = deviceScale(resources.getDimensionPixelSize(R.dimen.cell_line_spacing))
        cellLeftPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_left_padding))
        cellTopPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_top_padding))
        cellRightPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_right_padding))
        cellBottomPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.preview_cell_bottom_padding))
        headerGap = deviceScale(resources.getDimensionPixelSize(R.dimen.grid_preview_header_gap))
        gridLineColor = ResourcesCompat.getColor(resources, R.color.grid_line_color, theme)
        multiFreeListTokenColor = ResourcesCompat.getColor(resources, R.color.multifreelist_token_color, theme)
    }
}
