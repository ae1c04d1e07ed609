/*
 * Downloads an image into Glide's cache. It first checks the URL against Android's web-URL
 * pattern, then wraps the id and URL in a Glide model. That model goes to a download-only request
 * at the original size, and the call blocks until the request completes.
 */
package com.cytefen.android.repositories.imagemap.data

import android.util.Patterns

import com.bumptech.glide.request.target.Target
import com.cytefen.android.apiclientprovider.dto.image.ImageMapResult
import com.cytefen.android.framework.glide.GlideRequests
import com.cytefen.android.framework.glide.model.ImageMapResultModel

import java.net.MalformedURLException
import java.util.concurrent.ExecutionException

fun ImageMapResult.toGlideModel() = ImageMapResultModel(imageId, url)

class ImageDataRemoteDataSourceImpl(
    @JvmField val glideRequests: GlideRequests
): ImageDataRemoteDataSource {
    @Throws(InterruptedException::class, MalformedURLException::class, ExecutionException::class)
    override fun downloadImageData(imageId: String, width: Int?, height: Int?, url: String) {
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            throw MalformedURLException("Bad URL: $url")
        }

        val result = ImageMapResult(imageId, url)

        // get() blocks the calling thread until Glide finishes, and download errors come back as
        // ExecutionException.
        glideRequests
            .downloadOnly()
            .load(result.toGlideModel())
            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
    }
}
