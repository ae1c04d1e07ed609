/*
 * Groups twenty status colors into one immutable value, with four colors for each of the info,
 * success, warning, focus and disabled roles.
 */
package com.cytefen.android.ux.theme

import androidx.compose.ui.graphics.Color

/**
 * No field has a default, so every instance must pass all twenty colors, and copy can swap just a
 * few of them.
 */
data class CytefenColors(
    val info: Color,
    val onInfo: Color,
    val infoContainer: Color,
    val onInfoContainer: Color,
    val success: Color,
    val onSuccess: Color,
    val successContainer: Color,
    val onSuccessContainer: Color,
    val warning: Color,
    val onWarning: Color,
    val warningContainer: Color,
    val onWarningContainer: Color,
    val focus: Color,
    val onFocus: Color,
    val focusContainer: Color,
    val onFocusContainer: Color,
    val disabled: Color,
    val onDisabled: Color,
    val disabledContainer: Color,
    val onDisabledContainer: Color
)
