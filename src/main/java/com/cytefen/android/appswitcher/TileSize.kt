package com.cytefen.android.appswitcher

class TileSize(
    val columns: Int,
    val width: Int,
    val imageHeight: Int,
    val availableWidth: Int
) {
    companion object {
        fun calculateTiles(
            availableWidth: Int,
            spacing: Int,
            tilePreferredWidth: Int, // Preferred size - actual size may vary based on available space.
            tileImageMargin: Int, // Margin inside tile.
            tileImagePreferredWidth: Int, // Image within tile - preferred width without margin.
            tileImagePreferredHeight: Int, // Image within tile - preferred height.
            tileMinWidth: Int
        ): TileSize {
            // Calculate how many columns would fit if we strictly use the preferred tile width.
            // Add an additional unused spacing to the equation since the layout will have 1 less spacing.
            val preferredTileColumnCount = (availableWidth + spacing) / (tilePreferredWidth + spacing)
            var actualTileWidth: Int

            // For example, width 500, spacing 20 and preferred width 300 give (500+20)/(300+20) =
            // 1 column, so the tile is max((500-20)/2, min) = 240 if the minimum is lower.
            // tileMinWidth can make the tile wider than half the space.
            if (preferredTileColumnCount < 2) {
                // This is a small screen - enforce 2 columns.
                // In this case - tile with should be at most half the screen size.
                // Remove 1 spacing from the equation since there are 2 columns.
                actualTileWidth = Math.max((availableWidth - spacing) / 2, tileMinWidth)
            } else {
                // Divide the remaining space into columns.
                // With n columns -> There are n+1 spacings (One before the list, 1 between each, and 1 after).
                actualTileWidth =
                    (availableWidth - (preferredTileColumnCount * tilePreferredWidth + (preferredTileColumnCount + 1) * spacing)) /
                        preferredTileColumnCount + tilePreferredWidth
            }

            // Keep image's preferred size, but resize to change width.
            val finalTileImageWidth = actualTileWidth - tileImageMargin * 2
            // Scales the height by the same factor as the width to keep the preferred aspect
            // ratio. toInt() truncates any fraction.
            val finalTileImageHeight = finalTileImageWidth.toFloat() /
                tileImagePreferredWidth * tileImagePreferredHeight

            // At least 2 columns, matching the small-screen branch.
            return TileSize(
                Math.max(preferredTileColumnCount, 2),
                actualTileWidth,
                finalTileImageHeight.toInt(),
                availableWidth
            )
        }
    }
}
