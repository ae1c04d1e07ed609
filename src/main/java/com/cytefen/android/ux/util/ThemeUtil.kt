/*
 * Resolves a theme attribute, following references, and returns its raw data, such as a color int.
 */
package com.cytefen.android.ux.util

import android.content.res.Resources.Theme
import android.util.TypedValue
import androidx.annotation.AttrRes

fun Theme.resolveColorAttribute(@AttrRes resId: Int):  Int {
  val resolvedAttr = TypedValue()
  resolveAttribute(resId, resolvedAttr, true)
  return resolvedAttr.data
}
