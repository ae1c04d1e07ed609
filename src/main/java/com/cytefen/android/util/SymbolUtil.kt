/*
 * Picks, for each symbol column type, the drawable resource used as its blank image; the file
 * holds a single expression-bodied extension.
 */
package com.cytefen.android.util

import androidx.annotation.DrawableRes
import com.cytefen.android.R
import com.cytefen.smsheet.ColumnType

/**
 * The when has no else branch, so it must cover every ColumnType.Symbol.Type; a newly added type
 * stops compilation until it gets a branch here.
 */
@DrawableRes
fun ColumnType.Symbol.Type.blankImage(): Int = when (this) {
    // Several types can share one drawable: RYG, Rygb and Rygg all map to rygb_0.
    ColumnType.Symbol.Type.RYG, ColumnType.Symbol.Type.Rygb, ColumnType.Symbol.Type.Rygg -> R.drawable.rygb_0
    ColumnType.Symbol.Type.HarveyBalls -> R.drawable.fill_0
    ColumnType.Symbol.Type.Priority, ColumnType.Symbol.Type.PriorityHml -> R.drawable.empty
    ColumnType.Symbol.Type.DecisionSymbols -> R.drawable.decision_empty
    ColumnType.Symbol.Type.DecisionShapes -> R.drawable.check_none
    ColumnType.Symbol.Type.Vcr -> R.drawable.vcr_stop
    ColumnType.Symbol.Type.Weather -> R.drawable.weather_clear
    ColumnType.Symbol.Type.Progress -> R.drawable.progress_0
    // All three arrow variants use the same arrows_center image.
    ColumnType.Symbol.Type.Arrows3Way,
    ColumnType.Symbol.Type.Arrows4Way, ColumnType.Symbol.Type.Arrows5Way -> R.drawable.arrows_center
    ColumnType.Symbol.Type.Directions3Way -> R.drawable.directions_straight
    ColumnType.Symbol.Type.Directions4Way -> R.drawable.double_directions_straight_straight
    // Some blank images are not empty drawables; Ski, StarRating and Hearts map to
    // ski_blue_diamond, star_filled and heart_full.
    ColumnType.Symbol.Type.Ski -> R.drawable.ski_blue_diamond
    ColumnType.Symbol.Type.Signal -> R.drawable.signal_1_bar
    ColumnType.Symbol.Type.StarRating -> R.drawable.star_filled
    ColumnType.Symbol.Type.Hearts -> R.drawable.heart_full
    ColumnType.Symbol.Type.Money -> R.drawable.money_0
    ColumnType.Symbol.Type.Effort -> R.drawable.effort_0
    ColumnType.Symbol.Type.Pain -> R.drawable.pain_0
}
