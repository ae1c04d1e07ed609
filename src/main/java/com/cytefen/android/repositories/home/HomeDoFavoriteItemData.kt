package com.cytefen.android.repositories.home

import com.squareup.moshi.JsonClass

/**
 * Type and object id of an item, converted to/from json by Moshi.
 */
@JsonClass(generateAdapter = true)
data class HomeDoFavoriteItemData(
    val type: String,
    val objectId: Long
)
