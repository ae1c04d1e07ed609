/*
 * Builds the app's Material 3 color schemes, its own status-color set and a spacing scale, and the
 * composable that installs them. CytefenTheme picks a Material ColorScheme from dynamicColor,
 * darkTheme and the SDK level, and picks a CytefenColors set from darkTheme alone. It then
 * provides the custom colors and dimens as composition locals around a MaterialTheme that uses the
 * legacy typography. Content under it reads all of these through the CytefenTheme object.
 */
package com.cytefen.android.ux.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

private val LightColorScheme = lightColorScheme(
    primary = md_theme_light_primary,
    onPrimary = md_theme_light_onPrimary,
    primaryContainer = md_theme_light_primaryContainer,
    onPrimaryContainer = md_theme_light_onPrimaryContainer,
    inversePrimary = md_theme_light_inversePrimary,
    secondary = md_theme_light_secondary,
    onSecondary = md_theme_light_onSecondary,
    secondaryContainer = md_theme_light_secondaryContainer,
    onSecondaryContainer = md_theme_light_onSecondaryContainer,
    tertiary = md_theme_light_tertiary,
    onTertiary = md_theme_light_onTertiary,
    tertiaryContainer = md_theme_light_tertiaryContainer,
    onTertiaryContainer = md_theme_light_onTertiaryContainer,
    background = md_theme_light_background,
    onBackground = md_theme_light_onBackground,
    surface = md_theme_light_surface,
    onSurface = md_theme_light_onSurface,
    surfaceVariant = md_theme_light_surfaceVariant,
    onSurfaceVariant = md_theme_light_onSurfaceVariant,
    surfaceTint = md_theme_light_surfaceTint,
    inverseSurface = md_theme_light_inverseSurface,
    inverseOnSurface = md_theme_light_inverseOnSurface,
    error = md_theme_light_error,
    onError = md_theme_light_onError,
    errorContainer = md_theme_light_errorContainer,
    onErrorContainer = md_theme_light_onErrorContainer,
    outline = md_theme_light_outline,
    outlineVariant = md_theme_light_outlineVariant,
    scrim = md_theme_light_scrim,
)

/**
 * Refers to the very same scheme as LightColorScheme, so without dynamic color, darkTheme = true
 * still renders the light palette.
 */
private val DarkColorScheme = LightColorScheme

private val LightModeCytefenColors = CytefenColors(
    info = sm_light_info,
    onInfo = sm_light_onInfo,
    infoContainer = sm_light_infoContainer,
    onInfoContainer = sm_light_onInfoContainer,
    success = sm_light_success,
    onSuccess = sm_light_onSuccess,
    successContainer = sm_light_successContainer,
    onSuccessContainer = sm_light_onSuccessContainer,
    warning = sm_light_warning,
    onWarning = sm_light_onWarning,
    warningContainer = sm_light_warningContainer,
    onWarningContainer = sm_light_onWarningContainer,
    focus = sm_light_focus,
    onFocus = sm_light_onFocus,
    focusContainer = sm_light_focusContainer,
    onFocusContainer = sm_light_onFocusContainer,
    disabled = sm_light_disabled,
    onDisabled = sm_light_onDisabled,
    disabledContainer = sm_light_disabledContainer,
    onDisabledContainer = sm_light_onDisabledContainer
)

/**
 * Same instance as the light set, so the darkTheme branch of the selection in CytefenTheme yields
 * identical custom colors.
 */
private val DarkModeCytefenColors = LightModeCytefenColors

/**
 * A static local whose factory runs only when a reader has no provider above it; error() then
 * throws IllegalStateException, so custom colors exist only inside CytefenTheme.
 */
val LocalCytefenColors = staticCompositionLocalOf<CytefenColors> {
    error("Provide some colors!")
}

/**
 * Steps run 4, 8, 12, 16, 24, 32 and 48 dp. This one instance is both the local's default and the
 * value CytefenTheme provides, so dimens read inside and outside the theme match.
 */
private val CytefenDimens = Dimens(
    xxSmall = 4.dp,
    xSmall = 8.dp,
    small = 12.dp,
    medium = 16.dp,
    large = 24.dp,
    xLarge = 32.dp,
    xxLarge = 48.dp,
)

/**
 * Unlike the colors, this has a default, so dimens can be read outside CytefenTheme. Being
 * static, a new provided value recomposes the whole subtree under the provider.
 */
val LocalCytefenStandardDimens = staticCompositionLocalOf<Dimens> { CytefenDimens }

/**
 * Cytefen implementation of the Material 3 theme.
 *
 * @see [MaterialTheme]
 */
@Composable
fun CytefenTheme(
    darkTheme: Boolean = false,
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The first matching branch wins. Dynamic color needs both the flag and API 31 (S) or higher,
    // so on API 30 with dynamicColor = true it falls through to the static schemes.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // LocalContext is read only in this branch, because the dynamic scheme builders derive
            // their colors from the device's system palette through the context.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(
                context,
            ) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // The Cytefen colors ignore dynamicColor and follow only darkTheme, so they do not track
    // wallpaper-derived Material colors.
    val colors = when {
        darkTheme -> DarkModeCytefenColors
        else -> LightModeCytefenColors
    }

    // The providers wrap MaterialTheme so content sees both the Cytefen locals and the Material
    // values.
    CompositionLocalProvider(
        LocalCytefenColors provides colors,
        LocalCytefenStandardDimens provides CytefenDimens,
    ) {
        // Only colorScheme and typography are passed, so shapes come from MaterialTheme's own
        // default parameter, and that is what CytefenTheme.shapes returns.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = CytefenLegacyLodestarTypography,
            content = content
        )
    }
}
