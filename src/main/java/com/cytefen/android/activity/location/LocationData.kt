package com.cytefen.android.activity.location

import com.cytefen.android.framework.model.toFormattedString
import com.google.android.gms.maps.model.LatLng

/**
 * holds data about a location: its coordinates and its uri.
 */
data class LocationData(private val latLng: LatLng, val uri: String) {
    /**
     * Computed on every read from latLng, which stays private.
     */
    val formattedLatLngString get() = latLng.toFormattedString()
}
