/*
 * Holds an item's id, its type string and whether it is available offline.
 */
package com.cytefen.android.repositories.home

data class HomeDataItemOffline(
    val id: String,
    val type: String,
    val availableOffline: Boolean
)
