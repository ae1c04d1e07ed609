package com.cytefen.android.activity.attachment

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import com.cytefen.android.util.FileTypeLookup
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Contains all attached files information.
 * Checks attached files and uses [ThumbnailProvider] to create [FileEntry].
 * [resolveAndCreateFileEntry] must be implemented.
 */
abstract class FileEntryWrapper(
    open val uploadStream: AttachmentUploadStream,
    open val uri: Uri,
    private val newTitle: String? = null,
    private val isImage: Boolean? = null,
    private val maxUploadSizeInBytes: Long,
    val resources: Resources,
    private val thumbnailProvider: ThumbnailProvider? = null,
    open val previewImageWidth: Int = 100,
    open val previewImageHeight: Int = 100,
    open val backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Should check uri and resolve path. Then should be create correct [FileEntry]
     * See [createFileEntry] method
     */
    abstract suspend fun resolveAndCreateFileEntry(
        contentResolver: ContentResolver? = null,
        saveToDisk: Boolean = false
    ): FileEntry


    /**
     * Overloaded method [createFileEntry] with Bitmap parameter
     */
    internal fun createFileEntry(newTitle: String, preview: Bitmap?): FileEntry {
        // Reuses this wrapper's stream and uri. Mime type comes from the stream and no error is
        // passed, so isImage depends only on the mime type.
        return createFileEntry(uploadStream, uri, newTitle, preview = preview)
    }

    /**
     * Returns [FileEntry] object with default or passed parameters
     * Checks is uploaded file is image.
     */
    internal fun createFileEntry(
        uploadStream: AttachmentUploadStream,
        uri: Uri,
        name: String = uploadStream.fileName,
        mimeType: String = uploadStream.mimeType,
        preview: Bitmap? = null,
        error: Error? = null
    ) = FileEntry(
        uploadStream = uploadStream,
        title = name,
        null,
        preview = preview,
        error = error,
        isImage = (error == null) && FileTypeLookup.isRasterImage(mimeType),
        uri = uri,
        mimeType = mimeType
    )

    /**
     * Creates preview bitmap for passed file by [filePath] and given [mimeType]
     *
     * Only IMAGES and VIDEOS are supported
     *
     * @return [Bitmap]
     */
    protected suspend fun createBitmapForFile(mimeType: String, filePath: String, thumbnailProvider: ThumbnailProvider?): Bitmap? {
        // Raster images are checked before videos. Any other mime type returns null without
        // touching the provider or the dispatcher.
        return when {
            FileTypeLookup.isRasterImage(mimeType) -> getImageBitmap(filePath, thumbnailProvider)
            FileTypeLookup.isVideo(mimeType) -> getVideoBitmap(filePath, thumbnailProvider)
            else -> null
        }
    }

    private suspend fun getImageBitmap(path: String, thumbnailProvider: ThumbnailProvider?): Bitmap? {
        // Decoding runs on backgroundDispatcher, which is IO by default, so the caller's thread is
        // not blocked. A null provider yields a null preview.
        return withContext(backgroundDispatcher) {
            thumbnailProvider?.getThumbnail(
                imagePath = path,
                width = previewImageWidth,
                height = previewImageHeight
            )
        }
    }

    private suspend fun getVideoBitmap(path: String, thumbnailProvider: ThumbnailProvider?): Bitmap? {
        // Same as the image path: runs on backgroundDispatcher and gives null when no provider was
        // passed.
        return withContext(backgroundDispatcher) {
            thumbnailProvider?.getVideoThumbnail(
                imagePath = path,
                width = previewImageWidth,
                height = previewImageHeight
            )
        }
    }
}
