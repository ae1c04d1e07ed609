/*
 * Models the attachment data returned by the lookup call, read with Moshi-generated adapters.
 */
package com.cytefen.android.repositories.attachmentmap

import com.squareup.moshi.JsonClass

/**
 * Non-null properties must be present in the JSON. Nullable ones may be missing and then become
 * null.
 */
@JsonClass(generateAdapter = true)
data class AttachmentMapData(
    val id: Long,
    val parentId: Long,
    val attachmentType: String,
    val attachmentSubType: String?,
    val mimeType: String?,
    val parentType: String,
    val createdAt: Long,
    val createdBy: AttachmentCreator?,
    val name: String,
    val sizeInKb: Long?,
    val url: String,
    val urlExpiresInMillis: Long?
) {
    /**
     * Both name and email are required whenever createdBy is present.
     */
    @JsonClass(generateAdapter = true)
    data class AttachmentCreator(
        val name: String,
        val email: String
    )
}
