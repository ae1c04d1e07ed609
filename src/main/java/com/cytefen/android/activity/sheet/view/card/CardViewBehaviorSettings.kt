package com.cytefen.android.activity.sheet.view.card

/**
 * Custom configurations needed to customize CardView with different features and properties.
 */
class CardViewBehaviorSettings(
    val hideDisabledEditControls: Boolean,
    val hideSettings: Boolean,
    val commentingAvailable: Boolean
)
