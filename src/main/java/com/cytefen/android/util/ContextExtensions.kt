/*
 * Copies plain text to the system clipboard with no clip label, and returns false only when no
 * ClipboardManager is available.
 */
package com.cytefen.android.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

@Suppress("MISSING_PERMISSION_ON_API_23")
fun Context.copyToClipboard(text: String): Boolean {
    (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let { clipboardManager ->
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text))
        return true
    }
    return false
}
