/*
 * Builds a Glide URL model whose cache key depends only on an image id and the URL's size
 * parameters. Two models with the same key are cached, compared and hashed as one image, even if
 * the rest of their URLs differ.
 */
package com.cytefen.android.framework.glide.model

import android.net.Uri
import android.util.Patterns

import com.bumptech.glide.load.model.GlideUrl

import java.util.Objects

class ImageMapResultModel(private val imageId: String, val url: String) : GlideUrl(url) {
    private val _cacheKey: String

    init {
        val keyBuilder = StringBuilder()
        keyBuilder.append(imageId)

        // If the URL doesn't match Patterns.WEB_URL, the key is just the image id.
        val validUrl = url.takeIf { Patterns.WEB_URL.matcher(url).matches() }
        validUrl?.let { Uri.parse(it) }?.let { uri ->
            val allowedQueryParams = arrayOf("height", "width")
            // Only "height" and "width" are kept, in the order they appear. For example, id "abc"
            // with "?width=100&token=z&height=50" gives "abc_100_50", and a different token gives
            // the same key.
            uri.queryParameterNames.filter {
                allowedQueryParams.contains(it)
            }.forEach {
                keyBuilder.append("_")
                keyBuilder.append(uri.getQueryParameter(it))
            }
        }

        _cacheKey = keyBuilder.toString()
    }

    override fun getCacheKey(): String {
        return _cacheKey
    }

    /**
     * Two models are equal when their cache keys match, whatever their URLs.
     */
    override fun equals(other: Any?): Boolean {
        return other is ImageMapResultModel && this._cacheKey == other._cacheKey
    }

    /**
     * Hashes the same field that equals compares, so equal models land in the same hash bucket.
     */
    override fun hashCode(): Int {
        return Objects.hash(_cacheKey)
    }
}
