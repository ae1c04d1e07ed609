package com.cytefen.android.repositories.accessrequest

import com.squareup.moshi.JsonClass

/**
 * Model data class for an access request approval or decline body.
 */
@JsonClass(generateAdapter = true)
data class AccessRequestData(val requestingUserId: String, val access: String, val action: String)
