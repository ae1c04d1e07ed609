/*
 * Defines the shared JPEG compress format, reachable from Java as PhotoEditorViewModelKt.
 */
@file:JvmName("PhotoEditorViewModelKt")

package com.cytefen.android.activity.photo

import android.graphics.Bitmap

val COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG
