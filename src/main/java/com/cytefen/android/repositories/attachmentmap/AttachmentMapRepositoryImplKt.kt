/*
 * Converts attachment records between the API response, the cached database row and the
 * AttachmentInfo handed to callers; only the database conversion turns missing optional fields
 * into empty strings or zero.
 */
@file:JvmName("AttachmentMapRepositoryImplKt")

package com.cytefen.android.repositories.attachmentmap

import com.cytefen.android.framework.model.AttachmentInfo

/**
 * Cached results therefore show empty strings, not null, for absent subtype, MIME type and creator
 * fields.
 */
fun AttachmentMapDatabaseItem.toRepositoryItem(): AttachmentInfo = AttachmentInfo(
    id = attachmentId,
    sheetId = sheetId,
    name = name,
    attachmentType = type,
    attachmentSubType = subType,
    mimeType = mimeType,
    url = url,
    sizeInKb = sizeInKb,
    createdByName = createdByName,
    createdByEmail = createdByEmail
)

/**
 * withExpiration is an absolute timestamp; the row's id comes from the API data.
 */
fun AttachmentMapData.toDatabaseItem(withSheetId: Long, withExpiration: Long): AttachmentMapDatabaseItem = AttachmentMapDatabaseItem(
    attachmentId = id,
    sheetId = withSheetId,
    name = name,
    type = attachmentType,
    subType = attachmentSubType ?: "",
    mimeType = mimeType ?: "",
    url = url,
    sizeInKb = sizeInKb ?: 0L,
    createdByName = createdBy?.name ?: "",
    createdByEmail = createdBy?.email ?: "",
    expiration = withExpiration
)

/**
 * Keeps nulls except sizeInKb, and takes the id from the request.
 */
fun AttachmentMapData.toRepositoryItem(withSheetId: Long, withAttachmentId: Long): AttachmentInfo = AttachmentInfo(
    id = withAttachmentId,
    sheetId = withSheetId,
    name = name,
    attachmentType = attachmentType,
    attachmentSubType = attachmentSubType,
    mimeType = mimeType,
    url = url,
    sizeInKb = sizeInKb ?: 0L,
    createdByName = createdBy?.name,
    createdByEmail = createdBy?.email
)
