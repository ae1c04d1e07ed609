/*
 * Declares every event the sheet view's state machine accepts. Each call returns the State to use
 * next, so the caller replaces its current state with the result. The implementations return this
 * to stay put or a new state object to move on. Events cover editing, saving, refreshing, camera
 * and image handling, permissions, row actions, location picking, field clearing and retrying
 * after a save error.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.net.Uri
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import com.cytefen.android.util.LocalBitmap

/**
 * Base interface of the sheet view states.
 */
interface State {
    fun attach(gridProvider: GridProvider)

    fun editField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): State

    fun onHandleContactPermissions(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): State

    fun commitEdits(): State

    /**
     * needsRefresh chooses between refreshing and plain viewing after a successful save, as
     * SavingStateImpl does.
     */
    fun onSaveSuccess(needsRefresh: Boolean): State

    fun onSaveFailed(): State

    fun start(): State

    fun enterEditModeSuccess(): State

    fun enterEditModeFail(): State

    fun cancelEdits(): State

    fun onRefreshDone(): State

    fun onRefreshFailed(): State

    fun onRowNotFound(): State

    fun onUnexpectedError(): State

    fun onParsingSaveError(): State

    fun onRefresh(): State

    fun onRefreshLocally(): State

    fun takePictureFromCamera(): State

    fun takePictureCancelled(): State

    fun takePictureAbandoned(): State

    fun imageSelected(imageUri: Uri): State

    fun imageLoaded(bitmap: LocalBitmap, temporaryUri: Uri): State

    fun imageLoadFailure(): State

    fun onImageEditSuccess(editedFileUri: Uri): State

    fun onImageEditCancelled(): State

    fun onImageResultOk(image: LocalBitmap): State

    fun onImageSavingFailure(): State

    fun onCameraPermissionGranted(): State

    fun onCameraPermissionDenied(): State

    fun onContactPermissionGranted(): State

    fun onContactPermissionDenied(): State

    /**
     * Unlike the editing events, row actions identify the row by its id and not by a view-model
     * index.
     */
    fun performAction(rowId: CyteFenId, actionId: String, position: Int): State

    fun onActionSuccess(): State

    fun onActionFailure(rowId: CyteFenId, exception: Exception): State

    fun pickLocation(): State

    fun locationConfirmed(): State

    fun clearField(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex): State

    fun fieldClearConfirm(): State

    fun retrySaveError(): State

    fun cancelSaveError(): State
}
