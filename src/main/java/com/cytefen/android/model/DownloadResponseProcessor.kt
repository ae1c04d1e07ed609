/*
 * Writes a downloaded attachment stream into the cache file and, when a destination path is given,
 * copies that cached file there too. Both target directories are created first, and the processor
 * produces no result value.
 */
package com.cytefen.android.model

import com.cytefen.android.model.remote.requests.DownloadAttachmentCall
import com.cytefen.android.util.FileUtil
import java.io.File
import java.io.IOException
import java.io.InputStream

class DownloadResponseProcessor(
    @JvmField val cachePath: String,
    @JvmField val destPath: String?
) : DownloadAttachmentCall.ResponseProcessor<Void> {
    @Throws(IOException::class)
    override fun processResult(input: InputStream) {
        val cacheTarget = File(cachePath)
        val cacheDir = cacheTarget.parentFile ?: throw IllegalStateException("cached path $cachePath has no parent")
        // mkdirs also returns false when the directory already exists, so only a directory that is
        // still missing counts as a failure.
        if (!cacheDir.mkdirs() && !cacheDir.isDirectory) {
            throw IOException("unable to create directory $cacheDir")
        }
        FileUtil.saveAtomically(input, cacheTarget)
        if (destPath != null) {
            val destTarget = File(destPath)
            val destDir = destTarget.parentFile ?: throw IllegalStateException("destination path $destPath has no parent")
            if (!destDir.mkdirs() && !destDir.isDirectory) {
                throw IOException("unable to create directory $destDir")
            }
            // The copy reads the cached file, so the destination gets the same bytes without
            // reading the stream a second time.
            FileUtil.copy(cacheTarget, destTarget)
        }
    }

    override fun getResult(): Void? = null
}
