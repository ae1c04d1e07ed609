/*
 * Holds an image id with an optional height and width for one lookup.
 */
package com.cytefen.android.repositories.imagemap

class ImageMapQuery(
    val id: String,
    val height: Int?,
    val width: Int?
)
