package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable

/**
 * Empty projects screen of the portfolio.
 * Shows the landscape layout on non-compact screens and the portrait layout otherwise.
 */
@Composable
@Suppress("FunctionName")
internal fun PortfolioEmptyList() {
    // Without propagated minimums the child is measured with a zero minimum, so it can be smaller
    // than this box.
    BoxWithConstraints(propagateMinConstraints = false) { PortfolioEmptyListLayout(this) }
}
