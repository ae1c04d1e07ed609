/*
 * Declares lookup of an image url by id and optional size, plus fetching and retention control.
 */
package com.cytefen.android.repositories.imagemap

interface ImageMapRepository {
    suspend fun lookup(id: String, height: Int?, width: Int?): String?
    suspend fun fetchAndRetainImage(id: String, height: Int?, width: Int?)
    suspend fun setImageRetained(id: String, height: Int?, width: Int?, retain: Boolean)
}
