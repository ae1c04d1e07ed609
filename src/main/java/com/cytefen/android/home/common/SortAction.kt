package com.cytefen.android.home.common

/**
 * The choices of a sort sheet. No home list offers one in this version, so there are none.
 */
enum class SortAction(val stringId: Int)
