/*
 * A row of the recents table: an item's id, database type and access time, plus optional server
 * metadata. `localItem` defaults to false.
 */
package com.cytefen.android.repositories.recents

data class RecentsDatabaseItem(
    val id: String,
    val type: String,
    val accessedTimestamp: Long,
    val localItem: Boolean = false,
    val name: String? = null,
    val accessLevel: String? = null,
    val permalink: String? = null
)
