package com.cytefen.android.activity.sheet.view.mobile

import com.cytefen.android.activity.location.LocationProvider
import com.cytefen.android.activity.location.convertGoogleMapsUrlToLatLng
import com.google.android.gms.maps.model.LatLng

/**
 * The location the picker opens at for a field: the place its current hyperlink points to, or
 * none when the field has no map link.
 */
class PickLocationCallback(
    private val state: PickLocationState,
    private val controller: BaseMobileViewController
) : LocationProvider {

    override fun getLocation(): LatLng? {
        if (!controller.hasCellEditor()) {
            return null
        }
        val link = controller.cellEditor().cellHyperlink ?: return null
        return convertGoogleMapsUrlToLatLng(link.uri)
    }
}
