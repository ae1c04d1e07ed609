/*
 * Reads grid sizes and colors once, when the object is built, from the given theme and resources,
 * and keeps them as read-only properties for grid code to query. Colors come either from theme
 * attributes through resolveColorAttribute or from color resources resolved against the same
 * theme, so another theme needs another instance. Many pixel sizes go through deviceScale, which
 * multiplies them by the font ratio and turns them into Floats, while the rest stay plain Int
 * pixel sizes. Kotlin runs property initializers and the init block in the order they are written,
 * so the ratio must stay declared above the first scaled value.
 */
package com.cytefen.android.activity.sheet.view.grid

import android.content.res.Resources

import androidx.core.content.res.ResourcesCompat

import com.cytefen.android.R
import com.cytefen.android.util.Assume
import com.cytefen.android.util.FontUtil
import com.cytefen.android.util.ScaleUtils
import com.cytefen.android.ux.util.resolveColorAttribute

/**
 * Display settings for the grid, resolved from the theme and resources.
 */
class GridViewSettings(theme: Resources.Theme, resources: Resources) :
    DisplaySettings {
    val devicePixelsPerServerPt = ScaleUtils.getDevicePixelsPerServerPt(resources)
    /**
     * Ratio read from the small text appearance. deviceScale multiplies by it, so it must be set
     * before any property that calls deviceScale. If this line were moved below those properties,
     * they would read the Float default of 0f and all come out as 0.
     */
    override val deviceToServerFontSizeRatio =
        FontUtil.getDeviceToServerFontRatio(theme, resources, android.R.attr.textAppearanceSmall)

    /**
     * The two header starting sizes are Int pixels from getDimensionPixelSize and are not passed
     * through deviceScale, unlike the cell paddings further down.
     */
    override val rowHeaderStartingWidth = resources.getDimensionPixelSize(R.dimen.row_header_starting_width)
    override val columnHeaderStartingHeight = resources.getDimensionPixelSize(R.dimen.column_header_starting_height)

    /**
     * Attribute-based colors depend on what the supplied theme maps each attribute to. The color
     * resources below are also resolved with this theme, so theme-dependent color resources
     * resolve to the same theme.
     */
    val linkColor = theme.resolveColorAttribute(R.attr.colorLink)
    val defaultHeaderTextColor = theme.resolveColorAttribute(R.attr.colorOnSurface)
    val defaultBackgroundColor = ResourcesCompat.getColor(resources, R.color.default_background_color, theme)
    val defaultHeaderBackgroundColor = ResourcesCompat.getColor(resources, R.color.default_header_background_color, theme)
    /**
     * Scaled spacing. With a ratio of 1.2, a 10 px dimension becomes 12.0f. The result keeps its
     * fraction and is not rounded back to Int.
     */
    val rowIndentSpacing = deviceScale(resources.getDimensionPixelSize(R.dimen.generation_spacing))

    /**
     * Stroke widths here are not passed through deviceScale, so line thickness stays at its
     * resource pixel size whatever the font ratio is.
     */
    val gridLineStrokeWidth = resources.getDimensionPixelSize(R.dimen.grid_line_stroke_width)

    /**
     * Cell line spacing and all the cell, symbol cell and header cell paddings below are
     * multiplied by the font ratio, so they change size together with it.
     */
    override val cellLineSpacing = deviceScale(resources.getDimensionPixelSize(R.dimen.cell_line_spacing))
    override val cellLeftPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.cell_left_padding))
    override val cellTopPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.cell_top_padding))
    override val cellRightPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.cell_right_padding))
    override val cellBottomPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.cell_bottom_padding))
    override val symbolCellTopPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.symbol_cell_top_padding))
    override val symbolCellBottomPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.symbol_cell_bottom_padding))
    override val headerCellLeftPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.header_cell_left_padding))
    override val headerCellTopPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.header_cell_top_padding))
    override val headerCellRightPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.header_cell_right_padding))
    override val headerCellBottomPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.header_cell_bottom_padding))

    val imageLoadingBackgroundColor = ResourcesCompat.getColor(resources, R.color.image_loading_color, theme)
    override val imageErrorBackgroundColor = ResourcesCompat.getColor(resources, R.color.sm_lightgray, theme)
    /**
     * Read as a plain integer resource, not a dimension, so neither density conversion nor the
     * font ratio applies to it.
     */
    override val profileImageOriginalSize = resources.getInteger(R.integer.profile_image_original_size)
    val avatarTextColor = ResourcesCompat.getColor(resources, R.color.white_fore, theme)
    /**
     * With base and pbase both 1, getFraction returns the fraction as written. For example, 40%
     * and 40%p both yield 0.4f.
     */
    override val avatarFontSizeFraction =
        resources.getFraction(R.fraction.grid_avatar_font_size_fraction, 1, 1)
    /**
     * Unlike the caret offset on the next line, this padding is not passed through deviceScale and
     * stays an Int.
     */
    val headerCellTextRightPadding = resources.getDimensionPixelSize(R.dimen.header_cell_text_right_padding)
    val expandCollapseCaretOffset = deviceScale(resources.getDimensionPixelSize(R.dimen.expand_collapse_area))

    val gridCellHorizontalPadding = deviceScale(resources.getDimensionPixelSize(R.dimen.cell_horizontal_extra))

    /**
     * Cut, token and grid line colors are plain color resources, each resolved against the theme
     * given to the constructor.
     */
    val cutColor = ResourcesCompat.getColor(resources, R.color.cut_color, theme)
    val unselectedTokenColor = ResourcesCompat.getColor(resources, R.color.unselected_token_color, theme)
    val multiFreeListTokenColor = ResourcesCompat.getColor(resources, R.color.multifreelist_token_color, theme)

    val gridLineColor = ResourcesCompat.getColor(resources, R.color.grid_line_color, theme)
    val gridLineHeaderColor = ResourcesCompat.getColor(resources, R.color.grid_line_header_color, theme)
    val gridLineHiddenRowsColor = ResourcesCompat.getColor(resources, R.color.grid_line_hidden_row_color, theme)
    val gridLineCutRowColor = ResourcesCompat.getColor(resources, R.color.grid_line_cut_row_color, theme)
    val gridLineDropRowColor = ResourcesCompat.getColor(resources, R.color.grid_line_drop_row_color, theme)

    /**
     * The attachment triangle, the cell selection border and both header selection colors all read
     * colorPrimary, so under any theme they resolve to the same value.
     */
    val attachmentTriangleColor = theme.resolveColorAttribute(R.attr.colorPrimary)
    val attachmentTriangleOverSelectionColor = theme.resolveColorAttribute(R.attr.colorOnPrimary)

    val unreadConversationDotColor = theme.resolveColorAttribute(R.attr.colorError)
    val unreadConversationDotOffset = deviceScale(resources.getDimensionPixelSize(R.dimen.unread_dot_offset))
    val unreadConversationDotRadius = deviceScale(resources.getDimensionPixelSize(R.dimen.unread_dot_radius))

    val symbolCellHeight = deviceScale(resources.getDimensionPixelSize(R.dimen.symbol_cell_height))
    val lockedSymbolHeight = deviceScale(resources.getDimensionPixelSize(R.dimen.locked_row_symbol_height))
    val lockedSymbolWidth = deviceScale(resources.getDimensionPixelSize(R.dimen.locked_row_symbol_width))

    val dropdownSymbolOffset = deviceScale(resources.getDimensionPixelSize(R.dimen.dropdown_symbol_offset))
    val dropdownSymbolHeight = deviceScale(resources.getDimensionPixelSize(R.dimen.dropdown_symbol_height))
    val dropdownSymbolWidth = deviceScale(resources.getDimensionPixelSize(R.dimen.dropdown_symbol_width))

    val columnDescriptionSymbolHeight = deviceScale(resources.getDimensionPixelSize(R.dimen.column_description_symbol_height))
    val columnDescriptionSymbolWidth = deviceScale(resources.getDimensionPixelSize(R.dimen.column_description_symbol_width))

    val columnIconsHorizontalMargin = deviceScale(resources.getDimensionPixelSize(R.dimen.column_icons_horizontal_margin))
    val attachmentTriangleWidth = deviceScale(resources.getDimensionPixelSize(R.dimen.attachment_triangle_width))

    val rowShadowFrameColor = ResourcesCompat.getColor(resources, R.color.row_shadow_frame_color, theme)
    /**
     * The row shadow stroke width and touch offset are Int pixel sizes that do not follow the font
     * ratio.
     */
    val rowShadowFrameStrokeWidth = resources.getDimensionPixelSize(R.dimen.row_shadow_frame_stroke_width)
    val rowShadowTouchPointVerticalOffset = resources.getDimensionPixelSize(R.dimen.row_shadow_touch_point_vertical_offset)

    /**
     * The tap target padding and autoscroll padding are unscaled Int pixels, unlike the symbol
     * sizes above them.
     */
    val symbolTapTargetPadding = resources.getDimensionPixelSize(R.dimen.symbol_tap_target_padding)
    val autoscrollPadding = resources.getDimensionPixelSize(R.dimen.autoscroll_padding)

    /**
     * Each grid line variant has its own Int stroke width here, and each pairs by name with a
     * color declared earlier.
     */
    val gridLineHeaderStrokeWidth: Int = resources.getDimensionPixelSize(R.dimen.grid_line_header_stroke_width)
    val gridLineHiddenRowStrokeWidth = resources.getDimensionPixelSize(R.dimen.grid_line_hidden_row_stroke_width)
    val gridLineCutRowStrokeWidth = resources.getDimensionPixelSize(R.dimen.grid_line_cut_row_stroke_width)
    val gridLineDropRowStrokeWidth = resources.getDimensionPixelSize(R.dimen.grid_line_drop_row_stroke_width)

    /**
     * The click slop is an Int pixel size and is not font-scaled.
     */
    val expandCollapseCaretClickSlop = resources.getDimensionPixelSize(R.dimen.expand_collapse_caret_click_slop)

    val highlightColor = ResourcesCompat.getColor(resources, R.color.highlight_color, theme)
    val highlightUndercoatColor = ResourcesCompat.getColor(resources, R.color.highlight_undercoat_color, theme)
    val disabledOverlayColor = ResourcesCompat.getColor(resources, R.color.disabled_overlay_color, theme)
    val cellSelectionBorderColor = theme.resolveColorAttribute(R.attr.colorPrimary)
    val cellSelectionReadOnlyBorderColor = theme.resolveColorAttribute(R.attr.colorOnSurfaceNeutral)
    val cellSelectionErrorBorderColor = theme.resolveColorAttribute(R.attr.colorOnSurfaceAlert)
    val cellSelectionHeaderColor = theme.resolveColorAttribute(R.attr.colorOnSurfaceNeutral)
    val noSelectionHeaderColor = theme.resolveColorAttribute(R.attr.colorOnSurfaceLight30)
    val headerSelectionHeaderColor = theme.resolveColorAttribute(R.attr.colorPrimary)
    val headerSelectionReadOnlyColor = theme.resolveColorAttribute(R.attr.colorPrimary)
    val headerSelectionCellInsetColor = ResourcesCompat.getColor(resources, R.color.white_bg, theme)
    /**
     * The inset width is an unscaled Int pixel size read alongside the inset color above.
     */
    val headerSelectionCellInsetWidth = resources.getDimensionPixelSize(R.dimen.header_selection_inset_stroke_width)

    val cellSelectionBorderStrokeWidth = resources.getDimensionPixelSize(R.dimen.cell_selection_stroke_width)


    /**
     * Sizes for hidden columns and column resizing are all Int pixels from getDimensionPixelSize,
     * with none of them passed through deviceScale.
     */
    val hiddenColumnIndicatorWidth = resources.getDimensionPixelSize(R.dimen.hidden_column_indicator_width)
    val resizeColumnColor = ResourcesCompat.getColor(resources, R.color.resize_column_color, theme)
    val resizeToHideColumnColor = ResourcesCompat.getColor(resources, R.color.resize_to_hide_column_color, theme)
    val resizingColumnIndicatorWidth = resources.getDimensionPixelSize(R.dimen.resizing_column_indicator_width)
    val resizingColumnHandleDistanceBetweenLines = resources.getDimensionPixelSize(R.dimen.resizing_column_handle_distance_between_lines)
    val resizingColumnHandleLineHeight = resources.getDimensionPixelSize(R.dimen.resizing_column_handle_line_height)
    val resizingColumnHandleLineWidth = resources.getDimensionPixelSize(R.dimen.resizing_column_handle_line_width)
    val resizingColumnHandleTopMargin = resources.getDimensionPixelSize(R.dimen.resizing_column_handle_top_margin)
    val resizingColumnHandleRightMargin = resources.getDimensionPixelSize(R.dimen.resizing_column_handle_right_margin)

    val hiddenColumnAreaTouchExtend = resources.getDimensionPixelSize(R.dimen.hidden_column_touch_area_extend)

    val gridLinePadding = resources.getDimensionPixelSize(R.dimen.grid_line_padding)

    val selectedHeaderTextColor = ResourcesCompat.getColor(resources, R.color.white_fore, theme)

    val hiddenColumnIndicatorColor = ResourcesCompat.getColor(resources, R.color.hidden_column_indicator_color, theme)

    /**
     * Tile size is a raw pixel size and does not change with the font ratio.
     */
    val tileWidth = resources.getDimensionPixelSize(R.dimen.grid_tile_width)
    val tileHeight = resources.getDimensionPixelSize(R.dimen.grid_tile_height)

    /**
     * This property has no initializer, so Kotlin requires the init block below to assign it
     * exactly once before construction finishes.
     */
    val gridLineCutRowDashPattern: FloatArray

    /**
     * Runs after every property initializer above because it comes after them in the class body.
     */
    init {
        val typedArray = Assume.notNull(resources.obtainTypedArray(R.array.grid_line_cut_row_dash_pattern))
        // The pattern has as many entries as the resource array, so an empty array gives an empty
        // pattern.
        gridLineCutRowDashPattern = FloatArray(typedArray.length())
        for (i in gridLineCutRowDashPattern.indices) {
            // getDimension converts units such as dp into pixels and returns a Float without
            // rounding. The 0f default applies only to an undefined entry, and an entry of another
            // type makes getDimension throw.
            gridLineCutRowDashPattern[i] =
                typedArray.getDimension(i, 0f)
        }
        // Recycling hands the TypedArray back to the framework, so this call must come after the
        // last read, because a recycled array cannot be read again.
        typedArray.recycle()
    }

    /**
     * Returns a Float so fractional results are kept. For example, a ratio of 0.9 times 5 px gives
     * 4.5f.
     */
    private fun deviceScale(value: Int): Float {
        return deviceToServerFontSizeRatio * value
    }
}
