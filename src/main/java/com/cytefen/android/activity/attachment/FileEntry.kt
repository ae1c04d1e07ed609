/*
 * Describes a local file queued for upload. It holds the upload stream, an optional preview bitmap
 * and the source uri on top of the shared UploadingFileEntry fields. Equality depends only on the
 * stream and the title.
 */
package com.cytefen.android.activity.attachment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

class FileEntry(
    val file: AttachmentUploadStream,
    title: String,
    icon: Drawable?,
    val image: Bitmap? = null,
    error: Error? = null,
    triedToUpload: Boolean = false,
    editable: Boolean,
    val originalUri: Uri,
    mimeType: String? = null
) : UploadingFileEntry(title, icon, error, triedToUpload, editable, mimeType) {

    /**
     * An exact class match rejects subclasses. Because originalUri, image and error are ignored, a
     * copy made by createCopyWithNewUri still equals its source.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != FileEntry::class.java) return false

        other as FileEntry

        if (file != other.file) return false
        if (title != other.title) return false

        return true
    }

    /**
     * Uses the same two fields as equals, so entries that are equal also hash alike.
     */
    override fun hashCode(): Int {
        var result = 7
        result = 31 * result + file.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    /**
     * The copy shares the same AttachmentUploadStream instance; only originalUri changes.
     */
    fun createCopyWithNewUri(newUri: Uri): FileEntry {
        return FileEntry(
            file,
            title,
            icon,
            image,
            error,
            triedToUpload,
            editable,
            newUri,
            mimeType
        )
    }
}
