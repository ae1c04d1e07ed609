/*
 * Defines fixed, fully opaque colors as top-level values: one set named after Material color roles
 * and one set of extra status roles prefixed sm_light. Each hex literal reads as 0xAARRGGBB, so
 * the leading FF sets alpha to opaque.
 */
package com.cytefen.android.ux.theme

import androidx.compose.ui.graphics.Color

/**
 * Primary, secondary and surface tint share one value, and their container pairs match too, so
 * changing the main color means editing all of these lines.
 */
val md_theme_light_primary = Color(0xFF1160A4)
val md_theme_light_onPrimary = Color(0xFFFFFFFF)
val md_theme_light_primaryContainer = Color(0xFFD2E4FF)
val md_theme_light_onPrimaryContainer = Color(0xFF001C38)
val md_theme_light_secondary = Color(0xFF1160A4)
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0xFFD2E4FF)
val md_theme_light_onSecondaryContainer = Color(0xFF001C38)
val md_theme_light_tertiary = Color(0xFF006874)
val md_theme_light_onTertiary = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = Color(0xFF97F0FF)
val md_theme_light_onTertiaryContainer = Color(0xFF001F24)
val md_theme_light_error = Color(0xFFB81D2F)
val md_theme_light_errorContainer = Color(0xFFFFDAD8)
val md_theme_light_onError = Color(0xFFFFFFFF)
val md_theme_light_onErrorContainer = Color(0xFF410007)
val md_theme_light_background = Color(0xFFFFFFFF)
val md_theme_light_onBackground = Color(0xFF191C1D)
/**
 * Outline is darker than outlineVariant, so the two stay ordered by contrast against the white
 * surface.
 */
val md_theme_light_outline = Color(0xFFC0C0C0)
val md_theme_light_inverseOnSurface = Color(0xFFEFF1F1)
val md_theme_light_inverseSurface = Color(0xFF2E3132)
val md_theme_light_inversePrimary = Color(0xFFA1C9FF)
val md_theme_light_surfaceTint = Color(0xFF1160A4)
val md_theme_light_outlineVariant = Color(0xFFE0E0E0)
val md_theme_light_scrim = Color(0xFF000000)
val md_theme_light_surface = Color(0xFFFFFFFF)
val md_theme_light_onSurface = Color(0xFF191C1D)
val md_theme_light_surfaceVariant = Color(0xFFDBE5DF)
val md_theme_light_onSurfaceVariant = Color(0xFF727272)

/**
 * Each sm_light name here matches a field of CytefenColors, in groups of four: the role, the
 * content color drawn on it, its container and the content color drawn on that container.
 */
val sm_light_success = Color(0xFF006D40)
val sm_light_onSuccess = Color(0xFFFFFFFF)
val sm_light_successContainer = Color(0xFF73FCAE)
val sm_light_onSuccessContainer = Color(0xFF002110)
val sm_light_warning = Color(0xFF7A5900)
val sm_light_onWarning = Color(0xFFFFFFFF)
val sm_light_warningContainer = Color(0xFFFFDEA3)
val sm_light_onWarningContainer = Color(0xFF261900)
val sm_light_info = Color(0xFF006494)
val sm_light_onInfo = Color(0xFFFFFFFF)
val sm_light_infoContainer = Color(0xFFCBE6FF)
val sm_light_onInfoContainer = Color(0xFF001E30)
val sm_light_focus = Color(0xFF0061A3)
val sm_light_onFocus = Color(0xFFFFFFFF)
val sm_light_focusContainer = Color(0xFFD1E4FF)
val sm_light_onFocusContainer = Color(0xFF001D36)
val sm_light_disabled = Color(0xFF979797)
val sm_light_onDisabled = Color(0xFFFFFFFF)
val sm_light_disabledContainer = Color(0xFFB3CCEA)
val sm_light_onDisabledContainer = Color(0xFFFFFFFF)
