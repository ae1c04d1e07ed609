/*
 * Works out how many tiles of a preferred width fit into an available width with fixed spacing,
 * then the width of each tile and an image height that keeps the preferred image aspect ratio. The
 * result is immutable; AppsGridAdapter applies its width and imageHeight to every tile.
 */
package com.cytefen.android.activity.workapp.appswitcher

import kotlin.math.max

class TileSize(
        val columns: Int,
        val width: Int,
        val imageHeight: Int,
        val availableWidth: Int
) {
    companion object {
        @JvmStatic
        fun calculateTiles(
                availableWidth: Int,
                spacing: Int,
                tilePreferredWidth: Int,
                tileImageMargin: Int,
                tileImagePreferredWidth: Int,
                tileImagePreferredHeight: Int,
                tileMinWidth: Int
        ): TileSize {
            // Integer division, with spacing counted once more than the tile count. Example: width
            // 1000, spacing 20, preferred 300 gives 1020 / 320 = 3 columns.
            val columns = (availableWidth + spacing) / (tilePreferredWidth + spacing)
            // With fewer than two columns, split the width in half but keep at least the minimum tile width
            val width = if (columns < 2) {
                max((availableWidth - spacing) / 2, tileMinWidth)
            } else {
                // Spreads the leftover width evenly, with spacing at both outer edges. Example:
                // 1000 - (900 + 80) = 20, and 20 / 3 = 6, so each tile is 306.
                tilePreferredWidth + (availableWidth - (columns * tilePreferredWidth + (columns + 1) * spacing)) / columns
            }
            // Example: margin 8 and a preferred image of 290 by 150 give (306 - 16) / 290 = 1.0,
            // and 1.0 × 150 = 150.
            val imageHeight = (((width - tileImageMargin * 2) / tileImagePreferredWidth.toFloat()) * tileImagePreferredHeight).toInt()

            return TileSize(columns, width, imageHeight, availableWidth)
        }
    }
}
