/*
 * Holds a width and height computed by scaling.
 */
package com.cytefen.android.activity.form

data class ScaleResult(val width: Int, val height: Int)
