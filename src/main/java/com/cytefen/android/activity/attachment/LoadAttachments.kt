/*
 * Restores saved file and link entries from a bundle into live data, then clears the loading flag.
 */
package com.cytefen.android.activity.attachment

import android.os.Bundle
import android.os.Parcelable

suspend fun AttachmentConfirmationViewModel.loadAttachments(restoredState: Bundle?) {
    // A null bundle or missing key gives an empty list, so a fresh screen starts empty.
    val uris = restoredState?.getParcelableArrayList<AttachmentConfirmationViewModel.SaveRestoreFileEntry>("uris") ?: emptyList()
    val links = restoredState?.getParcelableArrayList<AttachmentConfirmationViewModel.SaveRestoreLinkEntry>("links") ?: emptyList()
    fillLiveData(_files, _links, uris, links)
    isLoadingLiveData.value = false
}
