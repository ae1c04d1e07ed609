/*
 * Adapts an ExternalFile into an UploadStreamProvider. Each createStream call opens the file's
 * stream, wraps it in a SizeInputStream sized by the file, and keeps only a weak reference to that
 * wrapper so that left() can report on the newest stream. Every other member forwards to the
 * wrapped ExternalFile, which keeps the resolver and naming state.
 */
package com.cytefen.android.activity.attachment

import android.content.ContentResolver
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.model.LocalCopyPolicy
import com.cytefen.android.model.UploadStreamProvider
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference

class AttachmentUploadStream(val wrappedStream: ExternalFile) : UploadStreamProvider {
    /**
     * Volatile so that left() on another thread sees the reference set by the latest createStream.
     * Weak so that a discarded stream can be collected, after which left() yields null.
     */
    @Volatile
    private var currentStream: WeakReference<SizeInputStream>? = null

    @Throws(IOException::class)
    override fun createStream(): InputStream {
        val stream = wrappedStream.createStream()
        val sizeInputStream = SizeInputStream(stream, wrappedStream.size)
        currentStream = WeakReference(sizeInputStream)
        return sizeInputStream
    }

    /**
     * Returns null if no stream has been created yet, if the newest one was collected, or if its
     * left() throws. Older streams are never consulted.
     */
    fun left(): Long? {
        val stream = currentStream?.get() ?: return null
        return try {
            stream.left()
        } catch (e: Exception) {
            return null
        }
    }

    var contentResolver: ContentResolver?
        get() = wrappedStream.m_resolver
        set(value) {
            wrappedStream.setContentResolver(value)
        }

    fun resolve(forceLocalCopy: Boolean = false) {
        wrappedStream.resolve(forceLocalCopy)
    }

    val filePath: String
        get() = wrappedStream.filePath

    override fun getFileName(): String? {
        return wrappedStream.fileName
    }

    override fun getMimeType(): String? {
        return wrappedStream.mimeType
    }

    override fun getSize(): Long {
        return wrappedStream.getSize()
    }

    @Throws(IOException::class)
    override fun obtainFile(policy: LocalCopyPolicy?) {
        wrappedStream.obtainFile(policy)
    }
}
