/*
 * Pairs a uri with a resolver and builds a new AttachmentUploadStream for that uri on each
 * doCreateUploadStream call, attaching the resolver after construction.
 */
package com.cytefen.android.activity.attachment

import android.content.ContentResolver
import android.net.Uri
import com.cytefen.android.model.ExternalFile

data class AttachmentUploadStreamWrapper(val uri: Uri, private val contentResolver: ContentResolver) {

    val createUploadStream: (uri: Uri) -> AttachmentUploadStream = {
        uri ->
        AttachmentUploadStream(ExternalFile(uri))
    }

    internal fun doCreateUploadStream(): AttachmentUploadStream {
        val uploadStream = createUploadStream(uri)
        uploadStream.contentResolver = contentResolver
        return uploadStream
    }
}
