/*
 * Holds the cell that is waiting for a camera picture, so each outcome returns to that cell. A
 * cancelled capture reopens editing of the cell, an abandoned one drops back to plain viewing, and
 * a selected image moves on to copying it locally.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri
import android.os.Bundle
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

internal class TakingImageFromCameraStateImpl(
    private val rowViewModelIndex: ViewModelRowIndex,
    private val columnViewModelIndex: ViewModelColumnIndex,
    override val isRestoring: Boolean = false
) : StateImpl(),
    TakingImageFromCameraState {

    /**
     * The keys must match those read in restore. isRestoring is not written because restore always
     * sets it to true.
     */
    override fun saveToBundle(): Bundle = Bundle().apply {
        putInt("rowViewModelIndex", rowViewModelIndex.asInt())
        putInt("columnViewModelIndex", columnViewModelIndex.asInt())
    }

    companion object RestoreFactory {
        fun restore(stateBundle: Bundle): TakingImageFromCameraStateImpl {
            return TakingImageFromCameraStateImpl(
                ViewModelRowIndex(stateBundle.getInt("rowViewModelIndex")),
                ViewModelColumnIndex(stateBundle.getInt("columnViewModelIndex")),
                isRestoring = true
            )
        }
    }

    override fun takePictureCancelled(): StateImpl = EditStateImpl(rowViewModelIndex, columnViewModelIndex)

    override fun takePictureAbandoned(): StateImpl = ViewStateImpl()

    override fun imageSelected(imageUri: Uri): StateImpl = CopyImageLocallyStateImpl(rowViewModelIndex, columnViewModelIndex, imageUri)

}
