package com.cytefen.android.activity.attachment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.view.Gravity
import com.cytefen.android.logger.Logger
import com.cytefen.android.util.BitmapLoader
import com.cytefen.android.util.BitmapScaler
import com.cytefen.android.util.StreamUtil
import com.cytefen.android.ux.util.FileTypeIconLookup
import java.io.FileInputStream
import java.io.IOException

/**
 * Internal class for creating [Bitmap] for [FileEntry]
 * and video file caption in bottom right corner
 */
class ThumbnailProvider(
    private val context: Context,
    private val textPixelSize: Float = 15f,  // TODO: scale for desired size of screen resolution
    private val textPadding: RectF = RectF(),  // for exclude some text border
    @SuppressLint("RtlHardcoded") private val textGravity: Int = Gravity.BOTTOM or Gravity.RIGHT
) {

    /**
     * Lookup icon file for passed mime type and type
     *
     * @return Drawable icon
     */
    fun getFileIcon(mimeType: String, type: String) = FileTypeIconLookup.getFileIcon(context, mimeType, type)

    /**
     * Creates thumbnail bitmap from image by file link and preferred size
     */
    fun getThumbnail(imagePath: String, width: Int, height: Int): Bitmap? {
        // IO and out-of-memory failures are logged and return null instead of propagating. The
        // stream is closed whether or not loading succeeds.
        try {
            val inputStream = FileInputStream(imagePath)
            try {
                return BitmapLoader.loadAndScaleBitmap(inputStream, width, height, BitmapScaler.ScaleAlgorithm.PreserveAspect)
            } finally {
                StreamUtil.closeStreamIgnoreIOException(inputStream)
            }
        } catch (e: IOException) {
            Logger.w(e, "cannot make preview")
        } catch (e: OutOfMemoryError) {
            Logger.w(e, "cannot make preview")
        }
        return null
    }

    /**
     * Creates thumbnail bitmap from video by file link and preferred size
     */
    fun getVideoThumbnail(imagePath: String, width: Int, height: Int): Bitmap? {
        // Returns null when no frame was read or scaling failed. The timestamp is drawn only if a
        // duration was read.
        val videoInfo = getVideoPreview(imagePath)
        val thumbnailBitmap = videoInfo.preview
        val timestamp = videoInfo.duration
        var result: Bitmap? = null
        if (thumbnailBitmap != null) {
            result = scaleBitmap(thumbnailBitmap, width, height)
            if (result != null) {
                // drawing timestamp text
                val timestampText = timestamp?.let { getTimestampText(timestamp) }
                timestampText?.also { addTextOnBitmap(result, timestampText) }
            }
        }
        return result
    }

    fun getTimestampText(durationMs: Long): String {
        // Integer division drops partial seconds. For example, 3725000 ms becomes 3725 s, which is
        // 1 h 2 min 5 s, shown as "1:02:05". 65000 ms shows as "1:05", with minutes unpadded when
        // there are no hours.
        val durationSec = durationMs / 1000
        val hours = durationSec / 3600
        val minutes = ((durationSec - (3600 * hours)) / 60)
        val seconds = durationSec - (3600 * hours + 60 * minutes)
        val formattedSeconds = String.format("%02d", seconds)
        return if (hours != 0L) "$hours:${String.format("%02d", minutes)}:$formattedSeconds" else "$minutes:$formattedSeconds"
    }

    private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap? {
        return BitmapScaler.scaleBitmap(bitmap, width, height, BitmapScaler.ScaleAlgorithm.PreserveAspect)
    }

    private fun getVideoPreview(imagePath: String): VideoInfo {
        var bitmap: Bitmap? = null
        var timestamp: Long? = null

        val metaDataRetriever = MediaMetadataRetriever()
        try {
            metaDataRetriever.setDataSource(imagePath)
            // A negative time asks the retriever for any frame it considers representative.
            bitmap = metaDataRetriever.getFrameAtTime(-1)
            // Duration metadata is a millisecond string. If it is missing or unparsable, the
            // duration is null.
            timestamp = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } catch (e: RuntimeException) {
            // no op - keep what was read so far
        } finally {
            // Release has its own try, so a release failure does not discard the frame and
            // duration already read.
            try {
                metaDataRetriever.release()
            } catch (e: RuntimeException) {
                // release failures are ignored
            }
        }

        return VideoInfo(bitmap, timestamp)
    }

    @SuppressLint("RtlHardcoded")
    private fun addTextOnBitmap(bitmap: Bitmap, text: String) {
        // The canvas draws straight into the passed bitmap, changing it in place.
        val canvas = Canvas(bitmap)

        // creating paint:
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.textSize = textPixelSize
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        // Text bounds are measured so the text can sit against the chosen edge. drawX is the
        // text's left edge, so right gravity subtracts the text width.
        val textBounds = Rect()
        paint.getTextBounds(text, 0, text.length, textBounds)

        // drawing text
        val drawX = when {
            (textGravity and Gravity.LEFT) == Gravity.LEFT -> { textPadding.left }
            (textGravity and Gravity.RIGHT) == Gravity.RIGHT -> { bitmap.width - textPadding.right - textBounds.width() }
            else -> 0f
        }
        // drawY is the text baseline, so top gravity adds the text height and bottom gravity puts
        // the baseline at the padded bottom edge.
        val drawY = when {
            (textGravity and Gravity.TOP) == Gravity.TOP -> { textPadding.top + textBounds.height() }
            (textGravity and Gravity.BOTTOM) == Gravity.BOTTOM -> { bitmap.height - textPadding.bottom }
            else -> 0f
        }
        canvas.drawText(text, drawX, drawY, paint)
    }

    private data class VideoInfo(val preview: Bitmap?, val duration: Long?)
}
