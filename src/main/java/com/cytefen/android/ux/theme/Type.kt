/*
 * Defines two Material 3 Typography sets with fixed weights, sizes and line heights. CytefenTheme
 * installs only the legacy set. Any style slot not passed here keeps Typography's built-in
 * default. For example, the legacy set omits titleLarge, bodySmall and all label styles, so
 * MaterialTheme.typography.titleLarge still returns the stock Material style inside CytefenTheme.
 */
package com.cytefen.android.ux.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Set of Material typography styles to start with
val CytefenLegacyLodestarTypography = Typography(
    // lodestar typography
    displayLarge = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 40.sp,
        lineHeight = 48.sp
    ),
    displayMedium = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 32.sp,
        lineHeight = 34.sp
    ),
    displaySmall = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 24.sp,
        lineHeight = 28.sp
    ),
    headlineLarge = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 18.sp,
        lineHeight = 24.sp
    ),
    headlineMedium = TextStyle(
        fontWeight = FontWeight.W600,
        fontSize = 16.sp,
        lineHeight = 18.sp
    ),
    headlineSmall = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 14.sp,
        lineHeight = 18.sp
    ),
    titleMedium = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 16.sp,
        lineHeight = 18.sp
    ),
    titleSmall = TextStyle(
        fontWeight = FontWeight.W600,
        fontSize = 14.sp,
        lineHeight = 18.sp
    ),
    bodyLarge = TextStyle(
        fontWeight = FontWeight.W500,
        fontSize = 14.sp,
        lineHeight = 18.sp
    ),
    bodyMedium = TextStyle(
        fontWeight = FontWeight.W400,
        fontSize = 14.sp,
        lineHeight = 18.sp
    )
)

/**
 * CytefenTheme installs the legacy set, not this one, so using it means passing it to a
 * MaterialTheme. It sets a different group of slots: display, headlineMedium, titleMedium and
 * label styles fall back to the defaults. Shared slots also differ; bodyLarge here is W400 at 16
 * sp against W500 at 14 sp in the legacy set, so swapping sets changes body text size and weight.
 */
val CytefenFoundationsTypography = Typography(
    headlineLarge = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 32.sp,
        lineHeight = 28.sp
    ),
    headlineSmall = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 24.sp,
        lineHeight = 28.sp
    ),
    titleLarge = TextStyle(
        fontWeight = FontWeight.W700,
        fontSize = 20.sp,
        lineHeight = 28.sp
    ),
    titleSmall = TextStyle(
        fontWeight = FontWeight.W400,
        fontSize = 12.sp,
        lineHeight = 16.sp
    ),
    bodyLarge = TextStyle(
        fontWeight = FontWeight.W400,
        fontSize = 16.sp,
        lineHeight = 18.sp
    ),
    bodyMedium = TextStyle(
        fontWeight = FontWeight.W500,
        fontSize = 14.sp,
        lineHeight = 18.sp
    ),
    bodySmall = TextStyle(
        fontWeight = FontWeight.W400,
        fontSize = 14.sp,
        lineHeight = 18.sp
    ),
)
