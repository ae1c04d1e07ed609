/*
 * Picks the drawable resource for an empty cell of each symbol column type. The `when` has no else
 * branch, so a new symbol type will not compile until it gets a branch here. Several types share
 * one blank image.
 */
package com.cytefen.android.ux.symbols

import com.cytefen.android.ux.R
import com.cytefen.smsheet.ColumnType

/**
 * Drawable resource shown for this symbol type when no value is set.
 */
fun ColumnType.Symbol.Type.blankImage() = when (this) {
    ColumnType.Symbol.Type.RYG -> R.drawable.ic_ryg_empty
    ColumnType.Symbol.Type.HarveyBalls -> R.drawable.ic_harvey_ball_empty
    ColumnType.Symbol.Type.Priority -> R.drawable.ic_priority_empty
    // PriorityHml reuses the Priority blank, so the two look the same when no value is set.
    ColumnType.Symbol.Type.PriorityHml -> R.drawable.ic_priority_empty
    ColumnType.Symbol.Type.DecisionSymbols -> R.drawable.ic_decision_symbols_empty
    ColumnType.Symbol.Type.DecisionShapes -> R.drawable.ic_decision_shapes_empty
    ColumnType.Symbol.Type.Vcr -> R.drawable.ic_decision_vcr_empty
    // Rygb and Rygg (next line) fall back to the same blank as RYG.
    ColumnType.Symbol.Type.Rygb -> R.drawable.ic_ryg_empty
    ColumnType.Symbol.Type.Rygg -> R.drawable.ic_ryg_empty
    ColumnType.Symbol.Type.Weather -> R.drawable.ic_weather_empty
    ColumnType.Symbol.Type.Progress -> R.drawable.ic_progress_empty
    // All three arrow variants share one blank, while the two direction variants below each get
    // their own.
    ColumnType.Symbol.Type.Arrows3Way -> R.drawable.ic_arrows_empty
    ColumnType.Symbol.Type.Arrows4Way -> R.drawable.ic_arrows_empty
    ColumnType.Symbol.Type.Arrows5Way -> R.drawable.ic_arrows_empty
    ColumnType.Symbol.Type.Directions3Way -> R.drawable.ic_direction3_empty
    ColumnType.Symbol.Type.Directions4Way -> R.drawable.ic_direction4_empty
    ColumnType.Symbol.Type.Ski -> R.drawable.ic_difficulty_empty
    ColumnType.Symbol.Type.Signal -> R.drawable.ic_signal_empty
    ColumnType.Symbol.Type.StarRating -> R.drawable.ic_star_rating_empty
    ColumnType.Symbol.Type.Hearts -> R.drawable.ic_hearts_empty
    ColumnType.Symbol.Type.Money -> R.drawable.ic_money_empty
    ColumnType.Symbol.Type.Effort -> R.drawable.ic_effort_empty
    ColumnType.Symbol.Type.Pain -> R.drawable.ic_pain_empty
}
