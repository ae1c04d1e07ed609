/*
 * Declares a source of a location that may be null.
 */
package com.cytefen.android.activity.location

import com.google.android.gms.maps.model.LatLng

interface LocationProvider {
    fun getLocation(): LatLng?
}
