package com.cytefen.android.repositories.imagemap

import androidx.room.Entity

/**
 * Stores one cached image url per (id, height, width) key, with an expiration time and an offline
 * flag.
 */
@Entity(tableName = "ImageData", primaryKeys = ["id", "height", "width"])
data class ImageMapDatabaseItem(
    val id: String,
    val height: Int,
    val width: Int,
    val url: String,
    val expiration: Long,
    val isOffline: Boolean
)
