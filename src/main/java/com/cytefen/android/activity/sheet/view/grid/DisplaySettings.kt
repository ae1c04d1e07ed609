package com.cytefen.android.activity.sheet.view.grid

/**
 * Settings for the grid view required to interpret and draw the grid.
 */
interface DisplaySettings {
    val cellTopPadding: Float
    val cellLeftPadding: Float
    val cellBottomPadding: Float
    val cellRightPadding: Float
    val cellLineSpacing: Float

    val symbolCellTopPadding: Float
    val symbolCellBottomPadding: Float

    val headerCellLeftPadding: Float
    val headerCellRightPadding: Float
    val headerCellTopPadding: Float
    val headerCellBottomPadding: Float

    /**
     * A ratio, so server-side font sizes are scaled by it instead of being used as device sizes.
     */
    val deviceToServerFontSizeRatio: Float


    // the starting row header width and column header height before any zooming/scaling
    val rowHeaderStartingWidth: Int
    /**
     * Like rowHeaderStartingWidth, this is an unscaled starting value; zoom is applied on top.
     */
    val columnHeaderStartingHeight: Int
    val imageErrorBackgroundColor: Int

    val profileImageOriginalSize: Int
    val avatarFontSizeFraction: Float
}
