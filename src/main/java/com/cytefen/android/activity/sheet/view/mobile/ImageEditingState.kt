/*
 * Restorable image-editing state, exposing the temporary URI received when the image loaded.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri

interface ImageEditingState : State, RestorableState {
    val temporaryUri: Uri
}
