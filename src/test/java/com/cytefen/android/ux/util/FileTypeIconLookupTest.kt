/*
 * Tests FileTypeIconLookup.getFileIcons, which returns an array of drawable ids. The MIME-type
 * icon comes first, and for some providers a badge drawable follows it. Some providers replace the
 * MIME icon altogether, and a third argument switches to discussion-attachment icons.
 */
package com.cytefen.android.ux.util

import com.cytefen.android.ux.R
import org.junit.Assert.assertArrayEquals
import org.junit.Test

/**
 * Attachment lists pick each file's icon from its MIME type and storage provider.
 */
class FileTypeIconLookupTest {
    @Test
    fun iconsFollowTheMimeTypeWithTheProviderBadgeOnTop() {
        assertArrayEquals(intArrayOf(R.drawable.ic_file_type_pdf, R.drawable.ic_file_type_overlay_dropbox),
            FileTypeIconLookup.getFileIcons("application/pdf", "DROPBOX"))
        // Google documents and unknown providers get no badge; unknown MIME types get the generic icon.
        assertArrayEquals(intArrayOf(R.drawable.ic_file_type_google_doc),
            FileTypeIconLookup.getFileIcons("application/vnd.google-apps.document", "GOOGLE_DRIVE"))
        assertArrayEquals(intArrayOf(R.drawable.ic_file_type_generic),
            FileTypeIconLookup.getFileIcons("application/x-unknown", "FILE"))
        // The LINK provider overrides the MIME type, so a PDF link gets only the URL icon.
        assertArrayEquals(intArrayOf(R.drawable.ic_file_type_url),
            FileTypeIconLookup.getFileIcons("application/pdf", "LINK"))
        // The EVERNOTE provider picks its icon even when the MIME type is null.
        assertArrayEquals(intArrayOf(R.drawable.ic_file_type_evernote_workbook),
            FileTypeIconLookup.getFileIcons(null, "EVERNOTE"))
    }

    @Test
    fun discussionAttachmentsUseTheirOwnImageAndVideoIcons() {
        // The third argument marks a discussion attachment. With it false, the same video type
        // gets the movie icon instead, as the last check shows.
        assertArrayEquals(intArrayOf(R.drawable.ic_file_type_attachment_image),
            FileTypeIconLookup.getFileIcons("image/png", null, true))
        assertArrayEquals(intArrayOf(R.drawable.ic_file_type_attachment_video),
            FileTypeIconLookup.getFileIcons("video/quicktime", null, true))
        assertArrayEquals(intArrayOf(R.drawable.ic_file_type_movie),
            FileTypeIconLookup.getFileIcons("video/quicktime", null, false))
    }
}
