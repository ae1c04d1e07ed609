package com.cytefen.android.repositories.home

/**
 * Partial row of the home table: renames one item, addressed by id and type.
 */
data class HomeDatabaseItemName(
    val id: String,
    val type: String,
    val name: String
)
