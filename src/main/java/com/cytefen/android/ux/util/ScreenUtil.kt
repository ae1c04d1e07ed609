/*
 * Sorts the current window into size buckets for Compose layouts, either by Material 3 window size
 * classes from the configuration or by fixed width breakpoints inside a BoxWithConstraints.
 */
package com.cytefen.android.ux.util

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * Uses the screen size in dp from the configuration and returns true only when both the width and
 * height classes are Compact.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun isCompactWindowSize(): Boolean {
  return with(LocalConfiguration.current) {
    val windowSizeClass = WindowSizeClass.calculateFromSize(
      DpSize(
        width = this.screenWidthDp.dp,
        height = this.screenHeightDp.dp))
    windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact &&
        windowSizeClass.heightSizeClass == WindowHeightSizeClass.Compact
  }
}

/**
 * Breakpoints apply to the box's maxWidth, not the screen: 599dp is COMPACT, 700dp is MEDIUM and
 * 840dp is EXPANDED.
 */
@Composable
fun BoxWithConstraintsScope.getWindowSize(): WindowSize {
  val windowSize: WindowSize
  val windowWidth:Dp = maxWidth
  windowSize = if (windowWidth < 600.dp) {
    // Compact width
    WindowSize.COMPACT
  } else if (windowWidth < 840.dp) {
    // Medium width
    WindowSize.MEDIUM
  } else {
    // Expanded width
    WindowSize.EXPANDED
  }
  return windowSize
}
