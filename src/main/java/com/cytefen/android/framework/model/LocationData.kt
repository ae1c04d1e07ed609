/*
 * Pairs a map coordinate with a URI and formats the coordinate as text.
 */
package com.cytefen.android.framework.model

import com.google.android.gms.maps.model.LatLng

data class LocationData(val latLng: LatLng, val uri: String) {
    val formattedLatLngString
        get() = latLng.toFormattedString()
}

/**
 * For example, 1.5 and -2.25 give "1.500000 -2.250000".
 */
fun LatLng.toFormattedString() = "${this.latitude.formatDecimals(6)} ${this.longitude.formatDecimals(6)}"
fun Double.formatDecimals(digits: Int) = "%.${digits}f".format(this)
