package com.cytefen.android.photo

import android.graphics.RectF
import android.net.Uri

/**
 * [OnPhotoSaveListener] interface to save/cache paths of photos for a [ImageView].
 */
interface OnPhotoSaveListener {
    /**
     * Save photo image from the path files cache and display in the attachments.
     *
     * @param photoUri Path of the cached file to display in the [ImageView].
     * @param fileName The filename to persist the image with.
     */
    fun onPhotoSave(photoUri: Uri, fileName: String?)

    /**
     * Discard changes made to the photo and delete cached file.
     *
     * @param photoUri Path of the cached file to discard and delete.
     */
    fun onPhotoChangesDismiss(photoUri: Uri)

    /**
     * Apply drawing to a file that will be persisted and that cache file path.
     *
     * @param inputPath The path to the file to apply the drawing over.
     * @param outputPath The path to save the cached file.
     * @param drawingPaths A [Collection] containing the ([Path], [Paint]) pairs used to represent
     *     the drawing.
     * @param originImageRect is the bounds of the original input image.  This is needed to resize the
     *     photo with drawing based on density of device and size of origin photo.
     * @param onSuccess Callback passing the [Uri] of the result creation
     */
    fun onDrawingApply(inputPath: String, outputPath: String, drawingPaths: Collection<PathData>, originImageRect: RectF, onSuccess: (Uri) -> Unit)

    /**
     * Inform the listener that an invalid operation has been triggered.
     */
    fun onInvalidOperation()
}
