/*
 * Reads dimensions, colors, a fraction and an integer from the app's Resources and Theme once, in
 * the constructor, and keeps them in final fields for the grid-drawing code. PaintCache, for
 * example, takes its grid line color and stroke width from here. Padding and spacing values are
 * integer pixel sizes multiplied by deviceToServerFontSizeRatio and stored as floats. Every field
 * is final, so new resource or theme values need a new instance.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import android.content.res.Resources;
import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ScaleUtils;

/**
 * Grid view settings that do not change when user zooms in/out.
 */
final class GridViewSettings {
    // Grid constants.
    public final int rowHeaderWidth;
    /**
     * Integer pixel sizes from getDimensionPixelSize, which rounds and keeps a nonzero dimension
     * at least one pixel.
     */
    public final int columnHeaderHeight;
    public final int gridLineStrokeWidth;

    // Conversion ratios.
    public final float deviceToServerFontSizeRatio;
    /**
     * Supplied by ScaleUtils from the resources alone, without the theme.
     */
    public final float devicePixelsPerServerPt;

    // Colors.
    public final int defaultBackgroundColor;
    /**
     * All colors are resolved against the given theme through ResourcesCompat.
     */
    public final int defaultHeaderBackgroundColor;
    public final int imageLoadingBackgroundColor;
    public final int imageErrorBackgroundColor;
    public final int linkColor;

    public final int defaultHeaderTextColor;

    public final int gridLineColor;

    public final int avatarTextColor;

    // Grid padding.
    /**
     * indentation step applied per row level
     */
    public final float rowIndentSpacing;

    /**
     * space between the lines of text
     */
    public final float cellLineSpacing;

    /**
     * Each padding is the resource pixel size times deviceToServerFontSizeRatio, for example 8 px
     * times 0.5 gives 4.0.
     */
    public final float cellLeftPadding;
    public final float cellTopPadding;
    public final float cellRightPadding;
    public final float cellBottomPadding;

    // The gap between the multi-colored part and the non-multi-colored part of the grid.
    public final float headerGap;

    /**
     * Read with base and parent base both 1, so a fraction resource of 50% or 50%p yields 0.5.
     */
    public final float avatarFontSizeFraction;

    /**
     * Size of the profile picture when it is originally created.
     */
    public final int profileImageOriginalSize;

    GridViewSettings(Resources.Theme theme, Resources resources) {
        rowHeaderWidth = resources.getDimensionPixelSize(com.cytefen.android.R.dimen.grid_row_header_width) ;
        columnHeaderHeight = resources.getDimensionPixelSize(R.dimen.grid_column_header_height) ;
        gridLineStrokeWidth = resources.getDimensionPixelSize(R.dimen.row_divider_height) ;

        // Must be assigned before the padding and spacing lines below, which multiply by it; Java
        // rejects reading the final field earlier.
        deviceToServerFontSizeRatio = FontUtil.getDeviceToServerFontRatio(theme, resources, android.R.attr.textAppearanceLarge);
        devicePixelsPerServerPt = ScaleUtils.getDevicePixelsPerServerPt(resources);

        defaultBackgroundColor = ResourcesCompat.getColor(resources, R.color.cell_background, theme);
        defaultHeaderBackgroundColor = ResourcesCompat.getColor(resources, R.color.grid_header_background, theme);

        imageLoadingBackgroundColor = ResourcesCompat.getColor(resources, R.color.cell_loading_background, theme);
        imageErrorBackgroundColor = ResourcesCompat.getColor(resources, R.color.cell_error_background, theme);
        linkColor = ResourcesCompat.getColor(resources, R.color.cell_link, theme);

        defaultHeaderTextColor = ResourcesCompat.getColor(resources, R.color.grid_header_text_color, theme);

        gridLineColor = ResourcesCompat.getColor(resources, R.color.grid_line_color, theme);

        avatarTextColor = ResourcesCompat.getColor(resources, R.color.avatar_text_color, theme);

        rowIndentSpacing = (resources.getDimensionPixelSize(
                com.cytefen.android.R.dimen.grid_row_indent_width) * deviceToServerFontSizeRatio);
        cellLineSpacing = (resources.getDimensionPixelSize(
                com.cytefen.android.R.dimen.cell_line_padding) * deviceToServerFontSizeRatio);
        cellLeftPadding = (resources.getDimensionPixelSize(
                com.cytefen.android.R.dimen.grid_row_left_padding) * deviceToServerFontSizeRatio);
        cellTopPadding = (resources.getDimensionPixelSize(
                com.cytefen.android.R.dimen.grid_row_top_padding) * deviceToServerFontSizeRatio);
        cellRightPadding = (resources.getDimensionPixelSize(
                com.cytefen.android.R.dimen.grid_row_right_padding) * deviceToServerFontSizeRatio);
        cellBottomPadding = (resources.getDimensionPixelSize(
                com.cytefen.android.R.dimen.grid_row_bottom_padding) * deviceToServerFontSizeRatio);

        headerGap = (resources.getDimensionPixelSize(R.dimen.header_gap) * deviceToServerFontSizeRatio);

        // A base and parent base of 1 return the raw fraction value.
        avatarFontSizeFraction = resources.getFraction(R.fraction.avatar_font_size_proportion, 1, 1);

        // Read as a plain integer resource with no ratio applied.
        profileImageOriginalSize = resources.getInteger(R.integer.profile_image_original_size);
    }
}
