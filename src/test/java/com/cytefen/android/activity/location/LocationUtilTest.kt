/*
 * Checks the location helpers. A LatLng turned into a universal maps URI parses back to the same
 * LatLng, and its cell text rounds to six decimals. URIs without exactly one valid coordinate pair
 * give null.
 */
package com.cytefen.android.activity.location

import android.app.Application
import android.net.Uri
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationUtilTest {
    @Test
    fun locationCellValueRoundTripsThroughItsMapsLink() {
        val link = LatLng(47.5951518, -122.3316393).toUniversalGoogleMapsUri()
        assertEquals(LatLng(47.5951518, -122.3316393), convertGoogleMapsUrlToLatLng(Uri.parse(link)))
        // 47.5951518 rounds to 47.595152 and -122.3316393 rounds to -122.331639, joined by one
        // space.
        assertEquals("47.595152 -122.331639", LocationData(LatLng(47.5951518, -122.3316393), link).formattedLatLngString)
    }

    @Test
    fun linksWithoutOneValidCoordinatePairAreRejected() {
        assertNull(convertGoogleMapsUrlToLatLng(Uri.parse("https://www.google.com/maps/search/?api=1&query=47.5")))
        // Latitude 91 is past the 90 degree limit, so the pair is refused.
        assertNull(convertGoogleMapsUrlToLatLng(Uri.parse("https://www.google.com/maps/search/?api=1&query=91,10")))
        assertNull(convertGoogleMapsUrlToLatLng(Uri.parse("mailto:someone@example.test")))
    }
}
