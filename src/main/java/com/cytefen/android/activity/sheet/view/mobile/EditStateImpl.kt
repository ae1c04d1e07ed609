/*
 * An active edit of one cell, where each user action yields the next state for that same cell.
 * Commit leads to saving, cancel to viewing, and the camera, location and picked-image actions
 * lead to their own states. Only the row and column indices survive saveToBundle and restore, so a
 * restored edit is marked isRestoring and carries no image.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri
import android.os.Bundle

import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.LocalBitmap

/**
 * State when a keyboard and/or field editor popup is opened for certain field
 */
class EditStateImpl(
    override val rowViewModelIndex: ViewModelRowIndex,
    override val columnViewModelIndex: ViewModelColumnIndex,
    override val isRestoring: Boolean = false,
    override val image: LocalBitmap? = null
) : StateImpl(), EditState {

    override fun commitEdits(): StateImpl {
        return SavingStateImpl(rowViewModelIndex, columnViewModelIndex)
    }

    override fun cancelEdits(): StateImpl {
        return ViewStateImpl()
    }

    /**
     * Opens the camera directly only when permission is already held; otherwise it asks for
     * permission first and keeps the cell.
     */
    override fun takePictureFromCamera(): StateImpl {
        return if (gridProvider.hasCameraPermission()) {
            TakingImageFromCameraStateImpl(
                rowViewModelIndex,
                columnViewModelIndex
            )
        } else {
            RequestCameraPermissionsStateImpl(
                rowViewModelIndex,
                columnViewModelIndex
            )
        }
    }

    override fun pickLocation(): StateImpl {
        return PickLocationStateImpl(
            rowViewModelIndex,
            columnViewModelIndex
        )
    }

    override fun imageSelected(imageUri: Uri): StateImpl {
        return CopyImageLocallyStateImpl(
            rowViewModelIndex,
            columnViewModelIndex,
            imageUri
        )
    }

    /**
     * Ignores the requested cell and stays in the current edit by returning this same instance.
     */
    override fun editField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl {
        return this
    }

    override fun saveToBundle(): Bundle {
        return Bundle().apply {
            // The keys must match the ones read in restore. For example, indices whose asInt()
            // gives 3 and 5 come back as ViewModelRowIndex(3) and ViewModelColumnIndex(5).
            putInt("rowViewModelIndex", rowViewModelIndex.asInt())
            putInt("columnViewModelIndex", columnViewModelIndex.asInt())
        }
    }

    companion object RestoreFactory {
        fun restore(stateBundle: Bundle): EditStateImpl = EditStateImpl(
            rowViewModelIndex = ViewModelRowIndex(stateBundle.getInt("rowViewModelIndex")),
            columnViewModelIndex = ViewModelColumnIndex(stateBundle.getInt("columnViewModelIndex")),
            isRestoring = true,
        )
    }
}
