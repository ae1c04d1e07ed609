@file:JvmName("LocationUtil")

package com.cytefen.android.activity.location

import android.app.Activity
import android.content.IntentSender
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import com.cytefen.android.util.Assume

val MIDDLE_OF_AMERICA = LatLng(37.13284, -95.78558)

/**
 * Parses a Google Maps search URL whose "query" parameter is "latitude,longitude" and returns it as a LatLng.
 * Returns null if the URL can't be parsed or the coordinates are out of range.
 *
 * URI format:
 *              https://www.google.com/maps/search/?api=1&query=47.5951518,-122.3316393
 */
fun convertGoogleMapsUrlToLatLng(uri: Uri): LatLng? {
    if (!uri.isHierarchical) {
        return null
    }

    val latLngString = uri.getQueryParameter("query")
    val splitString = latLngString?.split(",") ?: return null
    // Exactly one comma is accepted: "47.5,-122.3" parses, while "47.5" or "1,2,3" returns null.
    if (splitString.size != 2) return null

    val lat = splitString[0].toDoubleOrNull() ?: return null
    // Bounds are inclusive, so 90 and -180 are accepted.
    if (lat < -90.0 || lat > 90.0) return null

    val lng = splitString[1].toDoubleOrNull() ?: return null
    if (lng < -180.0 || lng > 180.0) return null

    return LatLng(lat, lng)
}

fun LatLng.toUniversalGoogleMapsUri(): String {
    // Doubles print in Kotlin's default form, e.g. LatLng(47.5, -122.3) gives
    // "...query=47.5,-122.3".
    return "https://www.google.com/maps/search/?api=1&query=${latitude},${longitude}"
}

/**
 * Asks LocationServices whether location is currently enabled, and prompts to enable it if needed.
 */
fun checkLocationServiceEnabled(
    activity: Activity,
    requestCode: Int,
    locationResult: (Boolean) -> Unit
) {

    // Both requests go into one settings check, so it passes only when the high-accuracy settings
    // are on too. 30000 is the update interval in milliseconds.
    @Suppress("DEPRECATION") val highAccuracyLowPowerRequest = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 30000).build()
    @Suppress("DEPRECATION") val highAccuracyHighPowerRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 30000).build()  // GPS

    val locationRequest = LocationSettingsRequest.Builder()
        .addLocationRequest(highAccuracyLowPowerRequest)
        .addLocationRequest(highAccuracyHighPowerRequest)
        .build()

    val settingsClient = LocationServices.getSettingsClient(activity)
    val locationResponse = settingsClient.checkLocationSettings(locationRequest)

    // On the resolution path locationResult is not called here; the prompt's outcome comes back
    // through onActivityResult with requestCode.
    locationResponse.addOnCompleteListener { task ->
        try {
            val told = task.getResult(ApiException::class.java)
            // The response itself is unused; reaching this line means the settings are satisfied.
            Assume.resultDoesntMatter(told)
            locationResult(true)
        } catch (apiEx: ApiException) {
            when (apiEx.statusCode) {
                CommonStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        // The prompt's result is delivered to the activity's onActivityResult.
                        (apiEx as ResolvableApiException).startResolutionForResult(activity,
                            requestCode)
                    } catch (ignored: IntentSender.SendIntentException) {
                        locationResult(false)
                    }
                }

                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    // Location settings are not satisfied, but this can not be fixed in a dialog.
                    locationResult(false)
                }

                else -> {
                    locationResult(false)
                }
            }
        }
    }
}
