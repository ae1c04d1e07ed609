/*
 * Waits while the image at imageUri is loaded for one cell. Success moves to image editing for
 * that same cell with both URIs, and failure returns to the plain view state.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.LocalBitmap

class CopyImageLocallyStateImpl(
    private val rowViewModelIndex: ViewModelRowIndex,
    private val columnViewModelIndex: ViewModelColumnIndex,
    override val imageUri: Uri
) : StateImpl(), CopyImageLocallyState {

    /**
     * The loaded bitmap is not passed on; only temporaryUri goes forward.
     */
    override fun imageLoaded(bitmap: LocalBitmap, temporaryUri: Uri): StateImpl {
        return ImageEditingStateImpl(rowViewModelIndex, columnViewModelIndex, imageUri, temporaryUri)
    }

    override fun imageLoadFailure(): StateImpl {
        return ViewStateImpl()
    }
}
