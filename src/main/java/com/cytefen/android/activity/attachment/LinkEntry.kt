/*
 * A link attachment entry whose identity rests only on linkData; title, icon, error and upload
 * flags never affect equality or hashing.
 */
package com.cytefen.android.activity.attachment

import android.graphics.drawable.Drawable

// TODO: Refactor UploadingFileEntry part. Parent shouldn't contain all progress attributes.
class LinkEntry(
    val linkData: LinkData,
    title: String,
    icon: Drawable?,
    error: Error? = null,
    triedToUpload: Boolean = false,
    editable: Boolean
) : UploadingFileEntry(title, icon, error, triedToUpload, editable) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is-check means a subclass instance never equals
        // a LinkEntry.
        if (javaClass != other?.javaClass) {
            return false
        }
        other as LinkEntry
        if (linkData != other.linkData) {
            return false
        }
        return true
    }

    /**
     * Hashes only linkData, matching equals.
     */
    override fun hashCode(): Int {
        return linkData.hashCode()
    }
}
