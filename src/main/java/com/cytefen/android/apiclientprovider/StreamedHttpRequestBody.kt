/*
 * Sends the content behind an Android content URI as an OkHttp request body with the given MIME
 * type. It opens a new stream from the content resolver for each length query and each write.
 */
package com.cytefen.android.apiclientprovider

import android.content.Context
import android.net.Uri

import java.io.InputStream

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

class StreamedHttpRequestBody(
  private val _context: Context,
  private val _uri: Uri,
  private val _mimeType: String
) : RequestBody() {

  fun getUriInputStream(): InputStream? {
    return _context.contentResolver.openInputStream(_uri)
  }

  /**
   * Reads the whole stream once just to count its bytes. If the URI cannot be opened, it falls
   * back to OkHttp's default unknown length.
   */
  override fun contentLength(): Long {
    return getUriInputStream()
      ?.use { inputStream ->
        inputStream.readBytes().size.toLong()
      } ?: super.contentLength()
  }

  override fun contentType(): MediaType = _mimeType.toMediaType()

  override fun writeTo(sink: BufferedSink) {
    // If the stream cannot be opened, nothing is written and the body goes out empty.
    getUriInputStream()?.use { inputStream ->
      sink.writeAll(inputStream.source())
    }
  }
}
