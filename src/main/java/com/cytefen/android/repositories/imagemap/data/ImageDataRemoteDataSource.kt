/*
 * Declares a blocking contract for downloading one image into cache; callers must handle
 * interruption, malformed URLs and failures of the download.
 */
package com.cytefen.android.repositories.imagemap.data

import java.net.MalformedURLException
import java.util.concurrent.ExecutionException

interface ImageDataRemoteDataSource {
    /**
     * Downloads the image and stores in cache.
     */
    @Throws(InterruptedException::class, MalformedURLException::class, ExecutionException::class)
    fun downloadImageData(imageId: String, width: Int?, height: Int?, url: String)
}
