/*
 * Adds a Drawable extension that tints it with one color using SRC_ATOP.
 */
@file:JvmName("DrawableUtil")

package com.cytefen.android.util

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

fun Drawable.changeColor(@ColorInt newColor: Int) {
    setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP)
}
