/*
 * An Error subtype whose title becomes the throwable's message.
 */
package com.cytefen.android.activity.attachment

internal class FileSizeError(title: String) : Error(title)
