/*
 * Resolves the app's storage directories into one Directories value, with no dependencies
 * declared. Attachments, comment attachments and native forms are private app directories from
 * getDir, which Android creates when missing. gridimages is only a File path under the cache
 * directory and is not created here.
 */
package com.cytefen.android.initializers

import android.content.Context
import com.cytefen.android.framework.loader.Initializer
import java.io.File

class FileSystemInitializer : Initializer<FileSystemInitializer.Directories> {
    data class Directories(
        val attachmentsDir: File,
        val nativeFormsDir: File,
        val gridImagesDir: File,
        val commentAttachmentsDir: File
    )

    override fun dependencies(): List<Class<out Initializer<*>>> = ArrayList()

    override fun create(context: Context): Directories {
        val attachmentsDir = context.getDir("attachments", Context.MODE_PRIVATE)
        val commentAttachmentsDir = context.getDir("commentAttachments", Context.MODE_PRIVATE)
        val nativeFormsDir = context.getDir("native_forms", Context.MODE_PRIVATE)
        val cacheDir = context.cacheDir
        val gridImagesDir = File(cacheDir, "gridimages")

        return Directories(attachmentsDir, nativeFormsDir, gridImagesDir, commentAttachmentsDir)
    }
}
