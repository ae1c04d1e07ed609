package com.cytefen.android.ux.util

/**
 * Width classes of the window, split at 600dp and 840dp by getWindowSize().
 */
enum class WindowSize {
    COMPACT,
    MEDIUM,
    EXPANDED;

    val isCompactScreen: Boolean get() = this == COMPACT
}
