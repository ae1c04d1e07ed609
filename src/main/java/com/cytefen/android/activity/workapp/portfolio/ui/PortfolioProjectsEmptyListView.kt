/*
 * Shows an illustration when the portfolio's project list is empty, choosing a landscape or
 * portrait variant from the current configuration. The wrapper draws a white surface, and each
 * variant applies CytefenTheme itself around the same drawable.
 */
package com.cytefen.android.activity.workapp.portfolio.ui

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import com.cytefen.android.activity.workapp.R
import com.cytefen.android.ux.theme.CytefenTheme

@Composable
fun PortfolioProjectsEmptyListView() {
    // The white background is fixed and sits outside CytefenTheme, so it does not follow the
    // theme's surface color.
    Surface(
        color = Color.White,
        content = {
            // Pick the layout that fits the current screen orientation
            if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // LocalConfiguration is read during composition, so a rotation recomposes into the
                // other branch.
                PortfolioProjectsEmptyListViewLandscape()
            } else {
                PortfolioProjectsEmptyListViewPortrait()
            }
        }
    )
}

@Composable
fun PortfolioProjectsEmptyListViewLandscape() {
    CytefenTheme {
        // A null contentDescription marks the illustration as decorative for accessibility
        // services.
        Image(
            painter = painterResource(id = R.drawable.projects_empty_state_illustration),
            contentDescription = null
        )
    }
}

@Composable
fun PortfolioProjectsEmptyListViewPortrait() {
    CytefenTheme {
        Image(
            painter = painterResource(id = R.drawable.projects_empty_state_illustration),
            contentDescription = null
        )
    }
}
