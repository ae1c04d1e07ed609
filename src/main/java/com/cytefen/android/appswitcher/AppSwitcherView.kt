/*
 * Works out tile sizes for the app switcher grid from the available width and card dimension
 * resources. It then installs a grid layout manager with that column count and a single spacing
 * decoration. When the current manager is already a grid with the right span count, it returns
 * early and leaves both untouched.
 */
package com.cytefen.android.appswitcher

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.activity.workapp.appswitcher.SpacesItemDecoration
import com.cytefen.android.workapps.R

fun setupRecyclerForAppSwitcher(recyclerView: RecyclerView, availableWidth: Int): TileSize {
    val context = recyclerView.context
    val cardSpacing =
        context.resources.getDimensionPixelSize(R.dimen.workapps_switcher_card_spacing_vertical)
    val cardHorizontalSpacing =
        context.resources.getDimensionPixelSize(R.dimen.workapps_switcher_card_spacing_horizontal)
    val cardWidth = context.resources.getDimensionPixelSize(R.dimen.workapps_card_width)
    val cardInternalMargin =
        context.resources.getDimensionPixelSize(R.dimen.workapps_card_internal_margin)
    val cardInternalImageHeight =
        context.resources.getDimensionPixelSize(R.dimen.workapps_app_switcher_image_height)
    // The image's preferred width is the card width minus the margin on both sides, and the
    // minimum tile width is half a card.
    val tileSize = TileSize.calculateTiles(
        availableWidth,
        cardHorizontalSpacing, cardWidth, cardInternalMargin,
        cardWidth - 2 * cardInternalMargin,
        cardInternalImageHeight, cardWidth / 2
    )
    recyclerView.layoutManager?.let { layoutManager ->
        if (layoutManager is GridLayoutManager &&
            layoutManager.spanCount == tileSize.columns
        ) {
            return tileSize
        }
    }

    recyclerView.layoutManager = GridLayoutManager(context, tileSize.columns)

    // Each pass removes index 0, so the loop clears every decoration present at its start. This
    // keeps spacing from stacking when the grid is rebuilt.
    for (i in 0 until recyclerView.itemDecorationCount) {
        recyclerView.removeItemDecorationAt(0)
    }

    recyclerView.addItemDecoration(
        SpacesItemDecoration(
            cardSpacing,
            cardHorizontalSpacing,
            tileSize.columns
        )
    )
    return tileSize
}
