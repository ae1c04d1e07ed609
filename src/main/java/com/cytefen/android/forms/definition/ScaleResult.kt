/*
 * Integer width and height returned by ScaleUtil.scalePreserveAspectRatio.
 */
package com.cytefen.android.forms.definition

data class ScaleResult(val width: Int, val height: Int)
