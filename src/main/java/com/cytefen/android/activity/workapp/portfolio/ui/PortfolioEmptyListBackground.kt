/*
 * Fills a surface in the theme's surface colour with the text-only empty-portfolio content, which
 * has no illustration.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.cytefen.android.ux.theme.CytefenTheme

@Composable
internal fun PortfolioEmptyListBackground() {
    Surface(color = CytefenTheme.colorScheme.surface) { PortfolioProjectsEmptyListViewNoImage() }
}
