package com.cytefen.android.framework.util

import android.graphics.Bitmap
import com.cytefen.android.util.FallibleResult

/**
 * Defines a service that provides a cache for bitmap instances, keyed by an image Id.
 *
 * Each bitmap loaded against the same image id may be at a different scale. This cache is intended to service
 * caches for DPI-based image scaling, where the same image may be rendered into different sized bitmaps depending
 * on how it is used.
 *
 * This class allows clients to group related requests and lifecycle events via a generation ID. A call to 'startRequestSet()' will
 * begin the next set of related requests
 *
 */
interface BitmapCache {
    /**
     * Adds a callback to be called when a bitmap load completes.
     *
     * @param callback The callback to add.
     */
    fun addLoadCallback(callback: LoadCallback)

    /**
     * Removes a callback from the callbacks that are called when a bitmap load completes.
     *
     * @param callback The callback to remove.
     */
    fun removeLoadCallback(callback: LoadCallback)

    /**
     * Clears all bitmaps from the cache.
     *
     */
    fun onRefresh()

    /**
     * Forgets the bitmaps of the request generations up to the given one.
     *
     */
    fun forgetUpTo(lastGeneration: Int)

    /**
     * Signals the start of a new round of requests with a new, unique generation ID.
     *
     */
    fun startRequestSet()

    /**
     * Signals the end of a set of requests.
     *
     */
    fun endRequestSet()

    /**
     * Requests an image.  Notification of the load will be done by invoking the load callbacks.
     *
     * @param imageId The ID identifying the image.
     * @param width The width of the image to request for display purposes. (may not be the original image size).
     * @param height The height of the image to request for display purposes. (may not be the original image size).
     * @param originalWidth The original width of the image.
     * @param originalHeight The original height of the image.
     * @param rescaleIfNotExact Whether a bitmap of a different size may be rescaled to the requested size.
     * @param scaleType How the image is scaled for display.
     * @param result Receives the bitmap or the failure of the request.
     */
    fun request(imageId: String, width: Int, height: Int, originalWidth: Int, originalHeight: Int, rescaleIfNotExact: Boolean,
                scaleType: ScaleType, result: RequestResult)

    /**
     * Gets the current request generation ID, which is represents multiple pending requests.
     *
     */
    fun getRequestGeneration(): Int

    /**
     * Overrides a bitmap.
     *
     * @param imageId The image ID.
     * @param imageFilePath Full path to the file to use as the override.
     */
    fun override(imageId: String, imageFilePath: String)

    /**
     * Classes implementing this interface will get notified when a load completes.
     *
     */
    interface LoadCallback {
        /**
         * Called when a bitmap load completes.
         *
         * @param imageId Image id of the bitmap loaded.
         * @param width Width of the bitmap loaded.
         * @param height Height of the bitmap loaded.
         * @param scaleType scale type of the bitmap loaded
         */
        fun onLoaded(imageId: String, width: Int, height: Int, scaleType: ScaleType)
    }

    /**
     * Holder passed into request() that receives the outcome. Callers read it back through
     * FallibleResult, whose value and isFailed are plain reads of the two fields below.
     */
    class RequestResult: FallibleResult<Bitmap?> {
        @JvmField
        var bitmap: Bitmap? = null

        /**
         * A null bitmap with error still false is not a failure. Check isFailed, not the bitmap,
         * to detect a failed request.
         */
        @JvmField
        var error = false

        /**
         * Returns the field itself with no copy, so it reflects the last write made by the cache.
         */
        override fun getValue(): Bitmap? = bitmap

        /**
         * Mirrors error directly. Clearing error makes the result read as not failed again.
         */
        override fun isFailed(): Boolean = error
    }
}
