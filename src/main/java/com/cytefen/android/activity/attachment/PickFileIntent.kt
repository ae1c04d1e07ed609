package com.cytefen.android.activity.attachment

import android.content.Intent

/**
 * A system file picker for openable content of the given type; allowMultiple lets the user pick
 * several files, which come back as the result's clip data.
 */
fun createPickFileIntent(allowMultiple: Boolean, mimeType: String = "*/*"): Intent =
    Intent(Intent.ACTION_GET_CONTENT)
        .setType(mimeType)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
