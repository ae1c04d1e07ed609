/*
 * Holds the name, email and profile image for a shared-user search result, all nullable, with a
 * generated Moshi adapter.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SharedUserSearchData(
    val name: String?,
    val email: String?,
    val profileImage: ProfileImageData?
)
