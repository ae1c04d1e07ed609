/*
 * Parses color strings with a fallback value and resolves theme color attributes to color ints.
 */
package com.cytefen.android.util

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

fun parseColorOrDefault(colorString: String?, @ColorInt defaultColor: Int): Int {
    // Any parse failure, such as an unknown name or bad hex, falls back to the default, as does a
    // null string.
    return colorString?.let {
        runCatching { Color.parseColor(it) }
    }?.getOrNull() ?: defaultColor
}

/**
 * With the default left out, this overload returns null for missing or invalid input.
 */
fun parseColorOrDefault(colorString: String?, @ColorInt defaultColor: Int? = null): Int? {
    return colorString?.let {
        runCatching { Color.parseColor(it) }
    }?.getOrNull() ?: defaultColor
}

@ColorInt
fun Context.loadThemeColor(@AttrRes attrColor: Int): Int = TypedValue().also {
    // With resolveRefs true, data holds the color unless a color resource id is given.
    theme.resolveAttribute(attrColor, it, true)
}.let { if (it.resourceId != 0) getColor(it.resourceId) else it.data }
