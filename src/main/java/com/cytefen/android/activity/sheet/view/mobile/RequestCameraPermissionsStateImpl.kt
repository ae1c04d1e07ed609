/*
 * Waits for the user to answer the camera permission request for one cell. Granting it moves to
 * taking a camera picture for that cell, and denying it returns to the plain view. Meanwhile the
 * cell can still be saved, cancelled or given a picked image, which goes on to be copied locally.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex

/**
 * Requesting permission to use camera from the user
 */

internal class RequestCameraPermissionsStateImpl(val rowViewModelIndex: ViewModelRowIndex, val columnViewModelIndex: ViewModelColumnIndex) : StateImpl(), RequestCameraPermissionsState {

    override fun onCameraPermissionGranted(): StateImpl {
        return TakingImageFromCameraStateImpl(rowViewModelIndex, columnViewModelIndex)
    }

    override fun onCameraPermissionDenied(): StateImpl {
        return ViewStateImpl()
    }

    override fun cancelEdits(): StateImpl {
        return ViewStateImpl()
    }

    override fun commitEdits(): StateImpl {
        return SavingStateImpl(rowViewModelIndex, columnViewModelIndex)
    }

    override fun imageSelected(imageUri: Uri): StateImpl {
        return CopyImageLocallyStateImpl(rowViewModelIndex, columnViewModelIndex, imageUri)
    }

    override fun takePictureFromCamera(): StateImpl {
        // A repeated camera request is ignored while the permission answer is pending.
        return this
    }
}
