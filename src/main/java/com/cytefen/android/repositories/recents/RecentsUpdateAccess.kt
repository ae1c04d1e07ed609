/*
 * An item's id, type and access time for one recent access.
 */
package com.cytefen.android.repositories.recents

data class RecentsUpdateAccess(
    val id: String,
    val type: String,
    val accessedTimestamp: Long
)
