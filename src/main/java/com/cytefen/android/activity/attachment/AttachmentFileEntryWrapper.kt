package com.cytefen.android.activity.attachment

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri
import com.cytefen.android.R
import com.cytefen.android.util.UrlUtil
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Used for wrap attachments data in [FileEntry] model.
 *
 * @param uploadStream attachment data contains in stream.
 * @param uri attachment data related to particular URI resource.
 * @param newTitle attachment new title.
 * @param isImage TRUE if attachment is image.
 * @param maxUploadSizeInBytes the maximum allowed file size.
 * @param resources An Android's Resources instance.
 * @param thumbnailProvider the provider for creating an image thumbnail.
 * @param previewImageWidth thumbnail image width.
 * @param previewImageHeight thumbnail image height.
 * @param backgroundDispatcher used kotlin coroutine [Dispatchers.IO] to run several tasks in background thread.
 *
 * @see FileEntry
 */
data class AttachmentFileEntryWrapper(
    override val uploadStream: AttachmentUploadStream,
    override val uri: Uri,
    val newTitle: String? = null,
    val isImage: Boolean? = null,
    val maxUploadSizeInBytes: Long,
    override val resources: Resources,
    val thumbnailProvider: ThumbnailProvider? = null,
    override val previewImageWidth: Int = 100,
    override val previewImageHeight: Int = 100,
    override val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO
) : FileEntryWrapper(uploadStream, uri, newTitle, isImage, maxUploadSizeInBytes, resources, thumbnailProvider, previewImageWidth, previewImageHeight) {

    /**
     * Use for create [FileEntry] INSTANCE from outside data.
     */
    override suspend fun resolveAndCreateFileEntry(
        contentResolver: ContentResolver?,
        saveToDisk: Boolean
    ): FileEntry {

        // Step 1: Resolve the stream in order to populate the stream fields.
        val streamResolutionError = try {
            // This must run before size, mimeType and fileName are read. Only IOException is
            // turned into an entry error; anything else propagates.
            uploadStream.resolve()
            null
        } catch (e: IOException) {
            Error(resources.getString(R.string.attachments_error_generic))
        }

        // Step 2: Verify that the file is within the allowed size.
        val sizeError = if (streamResolutionError == null && uploadStream.size > maxUploadSizeInBytes)
            // The limit is inclusive: a file of exactly maxUploadSizeInBytes passes.
            FileSizeError(resources.getString(R.string.attachments_error_size_limit))
        else null

        // Useful information to populate in the Entry.
        val mimeType = if (streamResolutionError != null) ""
        else (uploadStream.mimeType ?: "").let {
            // An unknown stream type is replaced by one guessed from the URI's extension, and kept
            // if no guess exists.
            if (UrlUtil.isUnknownMimeType(it))
                UrlUtil.getMimeTypeFromExtension(uri) ?: it
            else it
        }

        // Step 3: Handle some errors without doing additional work.
        val err = streamResolutionError ?: sizeError
        // A resolution error takes precedence over a size error. Returning here skips obtainFile
        // and thumbnail decoding, so an entry with an error never has a preview bitmap.
        if (err != null) {
            // When resolution failed the stream's fileName cannot be relied on, so the title falls
            // back to the URI text.
            return createFileEntry(uploadStream, uri,
                newTitle ?: (if (streamResolutionError != null) uri.toString() else uploadStream.fileName ?: ""),
                mimeType, error = err)
        }

        // Step 4: Populate state with the pointer to the local file on disk.
        uploadStream.obtainFile()

        // Step 5: Locally decode the bitmap if needed.
        val previewBitmap = when {
            thumbnailProvider == null -> null
            // A null isImage is treated like false.
            isImage != true -> createBitmapForFile(mimeType, uploadStream.filePath, thumbnailProvider)
            else -> getImageBitmap(uploadStream.filePath, thumbnailProvider)
        }

        // Step 6: Create the entry.
        return createFileEntry(uploadStream, uri, newTitle ?: uploadStream.fileName ?: "", mimeType, previewBitmap)
    }
}
