/*
 * Suspending lookup of attachment info by sheet id and attachment id, with a nullable result.
 */
package com.cytefen.android.repositories.attachmentmap

import com.cytefen.android.framework.model.AttachmentInfo

interface AttachmentMapRepository {
    suspend fun lookupAttachment(sheetId: Long, attachmentId: Long): AttachmentInfo?
}
