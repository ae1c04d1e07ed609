/*
 * Defines the shared fallback for the sheet's mobile state machine. Each transition returns the
 * next state object instead of changing the current one, so the caller must keep the returned
 * value. Subclasses override only the events that are valid for them. Every other event yields a
 * fresh IllegalAccessStateImpl, so an out-of-order event moves the machine into that state rather
 * than throwing.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.LocalBitmap

// Base of all states: any transition a state does not override leads to IllegalAccessStateImpl.
sealed class StateImpl : State {

    /**
     * Set only through attach; reading it before attach throws
     * UninitializedPropertyAccessException. A state returned from a transition is a new object, so
     * it has no provider until attach is also called on it.
     */
    lateinit var gridProvider: GridProvider

    /**
     * Must run before any transition that consults the grid, such as ViewStateImpl.editField;
     * calling it again replaces the provider.
     */
    override fun attach(gridProvider: GridProvider) {
        this.gridProvider = gridProvider
    }

    /**
     * Each fallback builds a new IllegalAccessStateImpl per call, so two rejected events give two
     * distinct objects.
     */
    override fun editField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl = IllegalAccessStateImpl()

    override fun onHandleContactPermissions(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl = IllegalAccessStateImpl()

    override fun commitEdits(): StateImpl = IllegalAccessStateImpl()

    override fun onSaveSuccess(needsRefresh: Boolean): StateImpl = IllegalAccessStateImpl()

    override fun onSaveFailed(): StateImpl = IllegalAccessStateImpl()

    override fun start(): StateImpl = IllegalAccessStateImpl()

    override fun enterEditModeSuccess(): StateImpl = IllegalAccessStateImpl()

    override fun enterEditModeFail(): StateImpl = IllegalAccessStateImpl()

    override fun cancelEdits(): StateImpl = IllegalAccessStateImpl()

    override fun onRefreshDone(): StateImpl = IllegalAccessStateImpl()

    override fun onRefreshFailed(): StateImpl = IllegalAccessStateImpl()

    override fun onRowNotFound(): StateImpl = IllegalAccessStateImpl()

    override fun onUnexpectedError(): StateImpl = IllegalAccessStateImpl()

    override fun onParsingSaveError(): StateImpl = IllegalAccessStateImpl()

    override fun onRefresh(): StateImpl = IllegalAccessStateImpl()

    override fun onRefreshLocally(): StateImpl = IllegalAccessStateImpl()

    override fun takePictureFromCamera(): StateImpl = IllegalAccessStateImpl()

    override fun takePictureCancelled(): StateImpl = IllegalAccessStateImpl()

    override fun takePictureAbandoned(): StateImpl = IllegalAccessStateImpl()

    override fun imageSelected(imageUri: Uri): StateImpl = IllegalAccessStateImpl()

    override fun imageLoaded(bitmap: LocalBitmap, temporaryUri: Uri): StateImpl = IllegalAccessStateImpl()

    override fun imageLoadFailure(): StateImpl = IllegalAccessStateImpl()

    override fun onImageEditSuccess(editedFileUri: Uri): StateImpl = IllegalAccessStateImpl()

    override fun onImageEditCancelled(): StateImpl = IllegalAccessStateImpl()

    override fun onImageResultOk(image: LocalBitmap): StateImpl = IllegalAccessStateImpl()

    override fun onImageSavingFailure(): StateImpl = IllegalAccessStateImpl()

    override fun onCameraPermissionGranted(): StateImpl = IllegalAccessStateImpl()

    override fun onCameraPermissionDenied(): StateImpl = IllegalAccessStateImpl()

    override fun onContactPermissionGranted(): StateImpl = IllegalAccessStateImpl()

    override fun onContactPermissionDenied(): StateImpl = IllegalAccessStateImpl()

    /**
     * Unlike the cell-based events, this one identifies the row by CyteFenId and carries the
     * action id and position, which ViewStateImpl passes unchanged to ActionStateImpl.
     */
    override fun performAction(rowId: CyteFenId, actionId: String, position: Int): StateImpl = IllegalAccessStateImpl()

    override fun onActionSuccess(): StateImpl = IllegalAccessStateImpl()

    /**
     * The exception is passed along so an overriding state can choose its successor by the kind of
     * failure, as ViewStateImpl does for offline errors.
     */
    override fun onActionFailure(rowId: CyteFenId, exception: Exception): StateImpl = IllegalAccessStateImpl()

    override fun pickLocation(): StateImpl = IllegalAccessStateImpl()

    override fun locationConfirmed(): StateImpl = IllegalAccessStateImpl()

    override fun clearField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): StateImpl = IllegalAccessStateImpl()

    override fun fieldClearConfirm(): StateImpl = IllegalAccessStateImpl()

    override fun retrySaveError(): StateImpl = IllegalAccessStateImpl()

    override fun cancelSaveError(): StateImpl = IllegalAccessStateImpl()

}
