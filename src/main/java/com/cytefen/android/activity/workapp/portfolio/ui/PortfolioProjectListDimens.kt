/*
 * Fixed widths for the project list columns.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class PortfolioProjectListDimens(
    val projectName: Dp = 144.dp,
    val created: Dp = 140.dp,
    val projectType: Dp = 138.dp,
    val projectOwner: Dp = 168.dp,
    val projectOwnerImage: Dp = 28.dp,
) {
    /**
     * Sums the four text columns, leaving out projectOwnerImage: 590.dp with defaults.
     */
    val totalWidth: Dp =
        projectName + created + projectType + projectOwner
}
