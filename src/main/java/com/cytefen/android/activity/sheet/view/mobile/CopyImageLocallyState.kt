package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri

/**
 * Adds only imageUri to the base State contract.
 */
interface CopyImageLocallyState : State {
    /**
     * The Uri of the image to copy into local storage
     */
    val imageUri: Uri
}
