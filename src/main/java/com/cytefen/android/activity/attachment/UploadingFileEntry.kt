package com.cytefen.android.activity.attachment

import android.graphics.drawable.Drawable

/**
 * Base for rows in the upload list. error and triedToUpload hold per-entry upload state.
 */
abstract class UploadingFileEntry(
    val title: String,
    val icon: Drawable?,
    val error: Error?,
    val triedToUpload: Boolean = false,
    val editable: Boolean,
    val mimeType: String? = null
)
