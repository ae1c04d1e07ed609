/*
 * Picks the empty-portfolio variant by window size: the landscape view for non-compact windows and
 * the portrait view for compact ones. The invoke operator lets callers call the object like a
 * function.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import com.cytefen.android.ux.util.getWindowSize

internal object PortfolioEmptyListLayout {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) = with(scope) {
        val isCompactScreen = getWindowSize().isCompactScreen
        if (!isCompactScreen) PortfolioProjectsEmptyListViewLandscape() else PortfolioProjectsEmptyListViewPortrait()
    }
}
