package com.cytefen.android.activity.attachment

import java.io.FilterInputStream
import java.io.InputStream

/**
 * Counts what is read from the wrapped stream, so left() tells how many of size bytes remain.
 */
class SizeInputStream(stream: InputStream, private val size: Long) : FilterInputStream(stream) {
    @Volatile
    private var read = 0L

    fun left(): Long = (size - read).coerceAtLeast(0)

    override fun read(): Int {
        val b = super.read()
        if (b >= 0) read++
        return b
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val n = super.read(b, off, len)
        if (n > 0) read += n
        return n
    }

    override fun skip(n: Long): Long {
        val skipped = super.skip(n)
        read += skipped
        return skipped
    }
}
