package com.cytefen.android.home.common

/**
 * The choices of a home list's filter sheet. No home list offers one in this version, so there
 * are none.
 */
enum class FilterAction(val stringId: Int, val drawableId: Int?)
