/*
 * Plain holder of one favorite row's id, type, ordering, flag and optional details.
 */
package com.cytefen.android.repositories.home

data class HomeFavoriteUpdateDatabaseItem(
    val id: String,
    val type: String,
    val typeOrder: Int,
    val favorite: Boolean,
    val accessLevel: String?,
    val name: String?,
    val permalink: String?
)
