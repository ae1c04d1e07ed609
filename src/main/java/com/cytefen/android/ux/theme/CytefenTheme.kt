package com.cytefen.android.ux.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

/**
 * Cytefen theme extensions and custom spacings.
 */
object CytefenTheme {
    /**
     * Reading this outside CytefenTheme throws, because LocalCytefenColors has no default
     * value.
     */
    val customColors: CytefenColors
        @Composable
        get() = LocalCytefenColors.current

    val dimens: Dimens
        @Composable
        get() = LocalCytefenStandardDimens.current

    /**
     * These pass through to the nearest MaterialTheme, so callers can reach Material and
     * Cytefen tokens from one object.
     */
    val colorScheme: ColorScheme
        @Composable
        get() = MaterialTheme.colorScheme

    val typography: Typography
        @Composable
        get() = MaterialTheme.typography

    val shapes: Shapes
        @Composable
        get() = MaterialTheme.shapes
}
