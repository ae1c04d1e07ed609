package com.cytefen.android.util

import android.net.Uri
import androidx.annotation.Keep

@Keep
data class ServerEndpoints(
    val serverUrl: String,
    val workAppsUrl: String,
    val webUrl: String,
    val collaborationUrl: String
) {
    /**
     * Replaces every "{{serverSlotName}}" placeholder in url with slot.
     */
    fun withSlot(url: String, slot: String?): String {
        if (slot != null) {
            return url.replace("{{serverSlotName}}", slot)
        } else {
            return url //If slot is null the URL is returned unchanged.
        }
    }

    /**
     * Construct the user-facing application URL from the Cytefen web URL
     */
    val appUrl: String get() = Uri.parse(webUrl).buildUpon().appendPath("b").build().toString()
}
