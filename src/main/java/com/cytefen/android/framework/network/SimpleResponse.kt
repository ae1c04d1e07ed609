package com.cytefen.android.framework.network

import com.squareup.moshi.JsonClass

/**
 * A response from the server with a result code and a message.
 */
@JsonClass(generateAdapter = true)
data class SimpleResponse(
    val message: String?,
    val resultCode: Int
) {
    /**
     * Only a result code of zero counts as success.
     */
    val isSuccessful: Boolean
        get() = (resultCode == 0)
}
