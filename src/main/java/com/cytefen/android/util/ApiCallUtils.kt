/*
 * Builds URL-encoded attachment file names, adding an extension from the MIME type when one is
 * missing, and wraps them in a Content-Disposition header value.
 */
package com.cytefen.android.util

import android.webkit.MimeTypeMap
import java.net.URLEncoder

fun String.getUrlEncodedFileName(mimeType: String?): String {
    // Any dot counts as an extension, so "report" with "image/png" becomes "report.png" while
    // "v1.2" stays unchanged.
    val fileNameWithExtension = if (!this.contains(".") && !mimeType.isNullOrEmpty()) {
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        if (extension != null) {
            "$this.$extension"
        } else {
            this
        }
    } else {
        this
    }
    return URLEncoder.encode(fileNameWithExtension, "UTF-8")
}

fun String.getSinglePartAttachmentContentDisposition(mimeType: String?): String =
        "attachment; filename=\"${getUrlEncodedFileName(mimeType)}\""
