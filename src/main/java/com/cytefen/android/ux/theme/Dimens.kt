/*
 * Holds spacing sizes: default is 0 dp and the divider and outline widths default to 1 and 2 dp,
 * while the seven scale steps must be given.
 */
package com.cytefen.android.ux.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class Dimens(
    val default: Dp = 0.dp,
    val divider: Dp = 1.dp,
    val outline: Dp = 2.dp,
    val xxSmall: Dp,
    val xSmall: Dp,
    val small: Dp,
    val medium: Dp,
    val large: Dp,
    val xLarge: Dp,
    val xxLarge: Dp
)
