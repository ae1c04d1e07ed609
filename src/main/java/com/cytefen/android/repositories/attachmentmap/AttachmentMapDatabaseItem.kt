/*
 * Holds one attachment in flat form, with the creator split into separate name and email fields,
 * all non-null.
 */
package com.cytefen.android.repositories.attachmentmap

data class AttachmentMapDatabaseItem(
    val attachmentId: Long,
    val createdByEmail: String,
    val createdByName: String,
    val expiration: Long,
    val mimeType: String,
    val name: String,
    val sheetId: Long,
    val sizeInKb: Long,
    val subType: String,
    val type: String,
    val url: String
)
