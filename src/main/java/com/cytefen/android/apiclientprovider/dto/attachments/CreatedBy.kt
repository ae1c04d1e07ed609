/*
 * Holds an attachment creator's required email and optional name for JSON mapping.
 */
package com.cytefen.android.apiclientprovider.dto.attachments

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatedBy(
    var email: String,
    var name: String?,
)
