/*
 * Explore-by-touch accessibility helper for the grid, built with a null host view.
 */
package com.cytefen.android.activity.sheet.view.grid.accessibility

import androidx.customview.widget.ExploreByTouchHelper

class GridTouchHelper protected constructor() : ExploreByTouchHelper(null)
