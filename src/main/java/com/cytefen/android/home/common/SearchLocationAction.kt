package com.cytefen.android.home.common

/**
 * The location choices of a search sheet. No search offers one in this version, so there are none.
 */
enum class SearchLocationAction(val stringId: Int)
